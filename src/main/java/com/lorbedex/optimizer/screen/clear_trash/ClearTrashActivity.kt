/*
 * Offers to delete the files left behind by a removed app, whose name and package come in the
 * intent built by makeIntent. initUI finds that app's folder, adds up the sizes of all its files,
 * and shows the total in red inside the description. The enable button deletes the folder, opens
 * the completion screen with the freed size, and closes; any other registered click only closes
 * the screen.
 */
package com.lorbedex.optimizer.screen.clear_trash

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.YandexHelper
import java.io.File

class ClearTrashActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * App name put into the description text, read from the intent in onCreate.
     */
    var title = ""
    /**
     * Readable total size, shown in the description and reused in the completion message.
     */
    var size: String = ""
    /**
     * The removed app's folder beside this app's external data folder, where its files are left.
     */
    private var leftovers: File? = null


    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_PACKAGE = "package"

        /**
         * onCreate and initUI read both extras with !!, so each one must be set.
         */
        fun makeIntent(context: Context, title: String, packageName: String): Intent {
            val intent = Intent(context, ClearTrashActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_PACKAGE, packageName)
            return intent
        }

        val TAG: String = ClearTrashActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_trash)
        // Stores the launch time in a field shared through BaseActivity.
        BaseActivity.lastReopenLaunchTime = System.currentTimeMillis()
        title = intent.getStringExtra(EXTRA_TITLE)!!
        initUI()
    }

    private fun initUI() {
        val iClose = findViewById<AppCompatImageView>(R.id.iClose)
        iClose.setOnClickListener(this)
        val bEnable = findViewById<AppCompatButton>(R.id.bEnable)
        bEnable.setOnClickListener(this)
        val background = findViewById<FrameLayout>(R.id.root)
        background.setOnClickListener(this)

        // Goes up two folders from the external cache folder and adds the package name; if there
        // is no external cache folder, this stays null.
        leftovers = externalCacheDir?.parentFile?.parentFile?.let { File(it, intent.getStringExtra(EXTRA_PACKAGE)!!) }
        // Adds the lengths of regular files anywhere under the folder; a null folder gives 0.
        val size = leftovers?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0
        this.size = MemoryUtils.humanReadableByteCount(size, true)
        val clearJunkDescriptionFormat: String = getString(R.string.clear_junk_desc)
        val text: String =
            String.format(clearJunkDescriptionFormat, title, this.size)
        // Start of the span that colours only the size, so a size "12 MB" found at index 30
        // colours characters 30 to 34.
        val charEnd = text.indexOf(this.size)
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(
                Color.RED
            ), charEnd, charEnd + this.size.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val tDescription: AppCompatTextView = findViewById<AppCompatTextView>(R.id.tDescription)
        tDescription.text = spannable
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen's name each time it comes to the front.
        YandexHelper.reportScreen("ClearJunkDialog Screen")
    }

    override fun onClick(view: View) {
        if (view.id == R.id.bEnable) {
            // Deletes the whole folder tree before the completion screen opens; nothing happens
            // when the folder is null.
            leftovers?.deleteRecursively()
            val description = "$size ${getString(R.string.complete_junk_cleared)}"
            startActivity(CompleteActivity.makeIntent(this, description, CompleteActivity.CLEAN))
            finish()
        }
        finish()
    }


}
