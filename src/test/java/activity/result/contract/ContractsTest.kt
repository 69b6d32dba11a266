/*
 * Checks two activity-result contracts under Robolectric. parseUris must list the intent's data
 * URI first, then clip items in order, skipping repeats and items without a URI.
 * StartActivityForResult must hand its intent through unchanged, give no synchronous result, and
 * wrap the code and intent it is given.
 */
package activity.result.contract

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import activity.result.contract.GetMultipleUris.Companion.parseUris
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContractsTest {
    private val a = Uri.parse("content://media/1")
    private val b = Uri.parse("content://media/2")

    @Test
    fun parseUrisKeepsDataFirstWithoutRepeatsOrEmptyItems() {
        // The clip holds b, a text-only item, then a. With data a the result is [a, b], because
        // the clip's a repeats the data and is dropped. Without data it keeps clip order, [b, a].
        val clip = ClipData.newRawUri("", b).apply {
            addItem(ClipData.Item("text only"))
            addItem(ClipData.Item(a))
        }
        assertEquals(listOf(a, b), Intent().setData(a).apply { clipData = clip }.parseUris())
        assertEquals(listOf(b, a), Intent().apply { clipData = clip }.parseUris())
        assertEquals(emptyList<Uri>(), Intent().parseUris())
    }

    @Test
    fun startActivityForResultPassesThrough() {
        val contract = StartActivityForResult()
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_PICK)
        assertSame(intent, contract.createIntent(context, intent))
        assertNull(contract.getSynchronousResult(context, intent))
        val result = contract.parseResult(Activity.RESULT_OK, intent)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertSame(intent, result.data)
    }
}
