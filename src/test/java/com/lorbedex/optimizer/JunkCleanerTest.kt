/*
 * Robolectric tests for the junk cleaner: scanning app caches, apk files and log files on external
 * storage, deleting the checked ones, and offering to clean what an uninstalled app left behind.
 * setUp builds the storage: a 3000-byte file in Alpha's external cache, an empty cache for Beta, a
 * readable apk, a 500-byte log and a 700-byte note that is not junk. The uninstall tests go
 * through GeneralService, whose static HASH_MAP_NAMES must hold an app's package before its
 * removal is reported, or no offer is made.
 */
package com.lorbedex.optimizer

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.install
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.TestApps.waitUntil
import com.lorbedex.optimizer.model.FileGroupItem
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity
import com.lorbedex.optimizer.screen.cleaning.CleaningFragment
import com.lorbedex.optimizer.screen.cleaning.SizeChangeListener
import com.lorbedex.optimizer.screen.clear_trash.ClearTrashActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.service.general.GeneralService
import com.lorbedex.optimizer.utils.MemoryUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

import java.io.File

@RunWith(RobolectricTestRunner::class)
class JunkCleanerTest {

    /**
     * The external storage root that Robolectric provides for this test.
     */
    private val storage get() = Environment.getExternalStorageDirectory()
    /** Where each app's external cache folder lies, beside this app's own. */
    private val appsData get() = context.externalCacheDir!!.parentFile!!.parentFile!!

    /**
     * Set in setUp and kept so tests can check which files survive a clean.
     */
    private lateinit var alphaCache: File
    private lateinit var apk: File
    private lateinit var log: File
    private lateinit var note: File

    @Before
    fun setUp() {
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        // Two parents above a.bin is Alpha's cache folder itself, the folder the clean is expected
        // to delete.
        alphaCache = write(File(appsData, "com.example.alpha/cache/images/a.bin"), 3000).parentFile!!.parentFile!!
        // An empty cache folder, which the scan is expected to skip.
        File(appsData, "com.example.beta/cache").mkdirs()
        // Copied from the build's resource package so it has real package content, unlike the
        // zero-filled broken.apk, which the scan skips.
        apk = File(storage, "Download/old.apk").also { it.parentFile!!.mkdirs(); File("target/resources.ap_").copyTo(it) }
        log = write(File(storage, "logs/app.log"), 500)
        // Neither an apk nor a log, so it must never be listed or deleted.
        note = write(File(storage, "notes.txt"), 700)
    }

    private fun write(file: File, size: Int): File {
        file.parentFile!!.mkdirs()
        // Only the size of the content matters to these tests, so zero bytes are written.
        file.writeBytes(ByteArray(size))
        return file
    }

    @Test
    fun scanAsksForStorageThenCleansTheCheckedJunk() {
        // With ShadowStatFs's 4096-byte blocks, 1,000,000 blocks is about 4.1 GB and the 750,000
        // blocks not free about 3.1 GB, or 75 percent used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 250_000, 250_000)
        // Denied first so that the scan button must ask for storage access.
        shadowOf(context).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val (main, fragment) = mainOnTab(1, CleaningFragment::class.java)
        val tab = fragment.requireView()
        assertEquals("75", tab.findViewById<TextView>(R.id.tValue).text.toString())
        assertEquals("3.1 GB/4.1 GB", tab.findViewById<TextView>(R.id.tvUsing).text.toString())

        tab.findViewById<View>(R.id.btnBoost).performClick()
        // The tab asks through MainActivity for exactly the storage permission.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(context).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The grant is delivered by hand, as the system dialog would deliver it, and only then
        // does MainActivity start the cleaning screen.
        main.onRequestPermissionsResult(MainActivity.RC_WRITE_STORAGE, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val cleaning = start(CleaningActivity::class.java, nextStarted(main, CleaningActivity::class.java))

        // The scan runs in the background; llClean shows once it is done.
        waitUntil { cleaning.findViewById<View>(R.id.llClean).visibility == View.VISIBLE }
        val list = cleaning.findViewById<ExpandableListView>(R.id.elv).expandableListAdapter
        val groups = (0 until list.groupCount).map { list.getGroup(it) as FileGroupItem }
        assertEquals(listOf("App cache", "Installation files", "Temporary files"), groups.map { it.name })
        // Sizes per group are Alpha's 3000-byte cache, the apk's length and the 500-byte log; the
        // note is absent.
        assertEquals(listOf(3000L, apk.length(), 500L), groups.map { it.size })
        // The cache group lists the app name, and the other groups list file names.
        assertEquals(listOf(listOf("Alpha"), listOf("old.apk"), listOf("app.log")), groups.map { g -> g.fileItemList!!.map { it.name } })
        // The user unchecks the log file in the list.
        list.getChildView(2, 0, true, null, cleaning.findViewById(R.id.elv)).findViewById<View>(R.id.cbDel).performClick()

        // Built with the app's own formatter from the groups still checked, the cache and the apk,
        // without the 500-byte log.
        val cleared = MemoryUtils.humanReadableByteCount(3000 + apk.length(), true) + " of junk cleared"
        cleaning.findViewById<View>(R.id.bLaunch).performClick()
        val complete = nextStarted(cleaning, CompleteActivity::class.java)
        // Deletion may finish after CompleteActivity starts, so the test waits for it.
        waitUntil { !alphaCache.exists() && !apk.exists() }
        // The unchecked log and the note, which is not junk, both remain.
        assertTrue(log.exists() && note.exists())
        assertEquals(cleared, complete.getStringExtra("status"))
        assertEquals(CompleteActivity.CLEAN, complete.getIntExtra("type", 0))
    }

    @Test
    fun junkIsAppCachesWithContentAndReadableApkAndLogFiles() {
        // 100 zero bytes are not a readable package, so this apk must not be listed.
        write(File(storage, "Download/broken.apk"), 100)
        val found = mutableListOf<Long>()
        val listener = object : SizeChangeListener {
            // Callbacks may come from the two scans on different threads, so additions are
            // synchronized.
            override fun onAddFile(size: Long) { synchronized(found) { found += size } }
        }
        var cache: FileGroupItem? = null
        var files: Array<FileGroupItem>? = null
        // Two separate scans share the listener: one for app caches, and one for the apk and log
        // groups.
        repository.getFileGroupItemCache(listener).subscribe { group -> cache = group }
        repository.getFileGroupItemArray(listener).subscribe { groups -> files = groups }
        waitUntil { cache != null && files != null }

        // Beta's cache is empty, so only Alpha has cache junk.
        assertEquals(listOf("com.example.alpha"), cache!!.fileItemList!!.map { it.applicationInfo!!.packageName })
        assertEquals(listOf(apk.absolutePath), files!![0].fileItemList!!.map { it.path })
        assertEquals(listOf(log.absolutePath), files!![1].fileItemList!!.map { it.path })
        // Compared as a set, since the callback order between the scans is not fixed; neither
        // broken.apk's 100 bytes nor the note's 700 appear.
        assertEquals(setOf(3000L, apk.length(), 500L), found.toSet())
    }

    @Test
    fun withNothingFoundTheResultOpensAtOnceWithNoText() {
        // With all junk removed, only the note is left, and it is not junk.
        alphaCache.deleteRecursively(); apk.delete(); log.delete()
        val cleaning = Robolectric.buildActivity(CleaningActivity::class.java).setup().get()
        // With nothing found, the cleaning screen starts the result at once with an empty status
        // and then finishes.
        val complete = nextStarted(cleaning, CompleteActivity::class.java)
        assertEquals("", complete.getStringExtra("status"))
        assertTrue(cleaning.isFinishing)
    }

    /** Starts GeneralService as MainActivity does and waits until it knows the user apps. */
    private fun startGeneralService(): GeneralService {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The service Intent that MainActivity started, so the service receives the same extras.
        val intent = TestApps.startedService(main, GeneralService::class.java)!!
        // Emptied before the service starts, so the wait below passes only on names recorded in
        // this run.
        GeneralService.HASH_MAP_NAMES.clear()
        // Flags 0 and start id 1.
        val service = Robolectric.buildService(GeneralService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { GeneralService.HASH_MAP_NAMES.keys.containsAll(listOf("com.example.alpha", "com.example.beta")) }
        // Empties the queue of activities that MainActivity started, so later checks see only what
        // a package removal starts.
        while (shadowOf(main).nextStartedActivity != null) continue
        return service
    }

    private fun remove(packageName: String) {
        // The data URI carries the package name in package: form, as the system sends it.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:$packageName")))
        // The broadcast is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun removingAUserAppOffersToCleanWhatItLeftBehind() {
        startGeneralService()
        remove("com.example.alpha")

        val intent = shadowOf(context).nextStartedActivity
        assertEquals(ClearTrashActivity::class.java.name, intent.component!!.className)
        val dialog = start(ClearTrashActivity::class.java, intent)
        // 3000 bytes shows as 3.0 kB, counting in steps of 1000.
        assertEquals("Alpha left 3.0 kB of junk behind", dialog.text(R.id.tDescription))
        dialog.findViewById<View>(R.id.bEnable).performClick()
        val complete = shadowOf(dialog).nextStartedActivity
        // The clean removes Alpha's whole folder under the apps' data directory and leaves Beta's
        // untouched.
        assertFalse(File(appsData, "com.example.alpha").exists())
        assertTrue(File(appsData, "com.example.beta").exists())
        assertEquals("3.0 kB of junk cleared", complete.getStringExtra("status"))
        assertEquals(CompleteActivity.CLEAN, complete.getIntExtra("type", 0))
    }

    @Test
    fun noOfferForAnUnknownAppOrWhenTheSettingIsOff() {
        startGeneralService()
        // A package the service never recorded gets no offer.
        remove("com.example.unknown")
        assertNull(shadowOf(context).nextStartedActivity)

        // With the setting off, no offer is made and Beta stays in the map.
        repository.isUninstallDgEnabled = false
        remove("com.example.beta")
        assertNull(shadowOf(context).nextStartedActivity)
        assertTrue(GeneralService.HASH_MAP_NAMES.containsKey("com.example.beta"))
    }
}
