/*
 * Collects every Uri an Intent carries: its data Uri first, then each clip item's non-null Uri,
 * dropping duplicates while keeping first-seen order.
 */
package activity.result.contract

import android.content.Intent
import android.net.Uri

abstract class GetMultipleUris : ActivityResultContract<String, List<Uri>>() {

    companion object {

        public fun Intent.parseUris(): List<Uri> {
            val result = LinkedHashSet<Uri>() // Use set for de-duping.
            val data = getData()
            if (data != null) {
                result.add(data)
            }
            val clipData = getClipData()
            if (clipData == null && result.isEmpty()) {
                return emptyList()
            } else if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i).uri?.let {
                        result.add(it)
                    }
                }
            }
            // Example: data A with clip items A and B gives [A, B], since the set keeps insertion
            // order and drops the repeat.
            return ArrayList(result)
        }

    }
}
