/*
 * Gates app launch. On create it looks for an installed, enabled package from BlockedApps, and if
 * it finds one it shows a dialog that leads to closing the app. Otherwise it checks the package
 * name and the files-directory path, then requests "app.php". The JSON reply is parsed into
 * AppData and shared through App. A PiracyChecker runs first if the server enables it; otherwise
 * openNextScreen is called directly. openNextScreen records update state, subscribes to a
 * messaging topic, starts the ad SDKs and opens Player or MainActivity. Errors go through
 * ErrorDialog, whose choice comes back through onSelected.
 */
package com.welnero.appinventer.Activities

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings
import com.github.javiersantos.piracychecker.PiracyChecker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.welnero.appinventer.App
import com.welnero.appinventer.Models.AppData
import com.welnero.appinventer.R
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.unity3d.ads.UnityAds
import app.ui.SplashPiracyCallback
import app.binding.ErrorViewBinding
import app.ui2.UpdateFragment
import app.ui3.ApiRequester
import app.ui3.ErrorDialog
import app.api.ApiCallback
import security.BlockedApps
import solver.SplashBinding

class Splash : AppCompatActivity(), ErrorDialog.RetryCallback ,ApiCallback {
    val apiClient = ApiRequester(this)
    lateinit var presenter: ErrorDialog
    /**
     * This is set only in onSuccess, so openNextScreen must not run before a successful response,
     * or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var appData: AppData
    lateinit var binding: SplashBinding

    override fun onError(code: Int) {
        presenter.showError(code, this)
    }

    override fun onSuccess(response: String) {
        val app = App.getInstance()
        // Gson fills AppData from the raw response, so malformed JSON throws here rather than
        // reaching onError.
        appData = Gson().fromJson(response, AppData::class.java)
        app.appData = appData

        if (appData.isEnabled) {

            // The signature check runs only when the server sets isEnabled. Its outcome is handled
            // by SplashPiracyCallback, so openNextScreen is not called on this path.
            val checker = PiracyChecker(this)
            checker.enableSigningCertificates(appData.signature)

            checker.callback(SplashPiracyCallback(this))

            checker.start()
        } else {
            openNextScreen()
        }

    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onSelected(i: Int) {
        // Choice 5 opens UpdateFragment instead of retrying, and it matches the showError(5) used
        // in openNextScreen. Any other choice repeats the "app.php" request with an empty
        // parameter map.
        if (i != 5) {
            val data = HashMap<String, String>()
            apiClient.request("app.php", data, this)
        } else {
            binding.container.visibility = View.VISIBLE
            val transaction = supportFragmentManager.beginTransaction()
            val f = UpdateFragment()
            transaction.add(binding.container.id, f, "update")
            // Adding to the back stack makes Back pop this fragment instead of leaving the
            // activity.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        // With fragments on the stack, Back pops only one of them. With none, pending requests are
        // cancelled before cleanup and finish.
        val fcount = supportFragmentManager.backStackEntryCount
        if (fcount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            apiClient.cancelRequests()
            AppCleanup.run()
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        StartAppAd.disableSplash()
        // The layout is inflated and its three required children are found by ID. Each lookup
        // throws NullPointerException naming the missing ID.
        val view = layoutInflater.inflate(R.layout.activity_splash, null, false)
        val container = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.container_splash)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.container_splash))
        val errorView = ViewBindings.findChildViewById<View>(view, R.id.error_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.error_layout))
        val errorLayout = ErrorViewBinding.bind(errorView)
        val imageView = ViewBindings.findChildViewById<ImageView>(view, R.id.imageView)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.imageView))
        binding = SplashBinding(view as ConstraintLayout, container, errorLayout, imageView)
        setContentView(binding.root)
        presenter = ErrorDialog(this,binding.errorLayout)
        var checkForPendingApp = false

        val app = App.getInstance()

        // Look for an installed and enabled app from the blocked list
        val packageManager: PackageManager = applicationContext.packageManager
        for (i in BlockedApps.packages.indices) {
            try {
                // getApplicationInfo throws NameNotFoundException for packages that are not
                // installed, and the empty catch moves on to the next entry. The loop stops at the
                // first enabled match and stores its index in pendingCount, which also indexes
                // BlockedApps.names.
                val info: ApplicationInfo = packageManager.getApplicationInfo(BlockedApps.packages[i], 0)
                val enabled = info.enabled
                if (enabled) {
                    app.pendingCount = i
                    checkForPendingApp = true
                    break
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        if (checkForPendingApp) {

            MaterialAlertDialogBuilder(this)
                .setTitle("Detected ${BlockedApps.names[app.pendingCount]}")
                .setMessage("Our app has detected that you'r are using ( ${BlockedApps.names[app.pendingCount]} ) app in your device. if you want to continue to our app then uninstall it.")
                .setPositiveButton("Exit") { _, _ ->
                    run {
                        // For any index except 12, Exit opens the system uninstall screen for the
                        // detected package and then closes the app. For index 12 it only closes
                        // the app.
                        if (app.pendingCount != 12) {
                            val packages = BlockedApps.packages[app.pendingCount]
                            val intent = Intent(Intent.ACTION_DELETE)
                            intent.data = Uri.parse("package:$packages")
                            startActivity(intent)
                            app.closeApp(this)
                        } else {
                            app.closeApp(this)
                        }
                    }
                }.show()?.apply {
                // show() returns the dialog, so its positive button can be recoloured once it is
                // displayed.
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE)
            }
        } else {
            // Launch continues only when the package name equals "com.example.app"; any other name
            // shows error code 4.
            if (applicationContext.packageName != "com.example.app") {
                presenter.showError(4, this)
            } else {


                val path: String = this.filesDir.path

                // Count the dots in the files directory path
                var times = 0
                var i = 0
                // Counts the dots in the path and stops once the count passes 3, because only
                // "more than three" matters. For example, "/data/user/0/com.example.app/files"
                // gives 2.
                while (i < path.length) {
                    if (path[i] == '.') {
                        times += 1
                    }
                    if (times > 3) {
                        break
                    }
                    i += 1
                }

                // A path containing "999", or one with more than three dots, closes the app;
                // otherwise the config request is sent.
                if (path.contains("999") || times > 3) {
                    App.getInstance().closeApp(this)
                } else {


                    apiClient.request("app.php", HashMap(), this)
                }
            }
        }
    }


    override fun onDestroy() {
        apiClient.cancelRequests()
        super.onDestroy()
    }

    fun openNextScreen() {
        val version = appData.version
        // Above version 2, an update is marked as available, the app subscribes to "oldVersion"
        // and shows error 5, which onSelected turns into UpdateFragment. For example, version 3
        // takes this branch, while version 2 continues.
        if (version > 2) {
            FirebaseMessaging.getInstance().subscribeToTopic("oldVersion")
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                .putBoolean("isUpdateAvailable", true).apply()
            presenter.showError(5, this)
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("latestVersion")
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                .putBoolean("isUpdateAvailable", false).apply()
            // The ad SDKs start only when the server enables ads, using the ids it returned.
            if (appData.ads.isEnabled) {
                val ads = appData.ads
                StartAppSDK.init(applicationContext, ads.startId, false)
                UnityAds.initialize(applicationContext, ads.unityId)
            }
            var intent: Intent
            // A launch URI opens Player, with its path minus "/watch/" as the slug, so
            // "/watch/abc" gives "abc". Without data, MainActivity opens.
            val watchUrl: Uri? = this.intent.data
            if (watchUrl != null) {
                val data = watchUrl.path!!.replace("/watch/", "")
                intent = Intent(this, Player::class.java)
                intent.putExtra("slug", data)
            } else {
                intent = Intent(this, MainActivity::class.java)
            }
            startActivity(intent)
            // Finishing removes the splash, so Back from the next screen does not return here.
            finish()
        }
    }

}
