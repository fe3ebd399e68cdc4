/*
 * Hosts the settings screen and drives setup import and export. Import starts from a file-picker
 * result in onActivityResult, from a shared text/plain ACTION_SEND intent in onCreate, or from a
 * migration string extra. The file-based paths copy the data into private storage, and
 * importSetupFile then picks a handler by file extension. Files ending in .rm5data or .pcdata go
 * through showPasswordDialog, whose OK handler decrypts or parses them and opens
 * showDeviceSelectDialog. The .rm3data JSON and the migration string go through importRm3Data to
 * the same selection dialog. The password dialog, given an empty path, performs export instead:
 * exportEncrypted serializes all stored devices, the result is written to a file, and a share
 * chooser is offered.
 */
package com.zennenor.android.rasmobile.setting

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.select.DeviceAdapter
import app.ui.setting.SettingsFragment
import app.ras.device.DeviceEntry
import app.ras.device.DeviceRepository
import app.ras.settings.SettingsPrefs
import app.resource.ids.ViewIds
import app.settings.AppSettings
import app.site.ui.DataImporter
import app.ui.animation.BaseActivity
import com.google.gson.GsonBuilder
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.util.JsonFormat
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.data.settings.rm3.RM3ExportData
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.RjUtil
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar

class SettingActivity : BaseActivity(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
    // Set to true only by the shared-intent import in onCreate. Once set, cancelling the password
    // or selection dialog, or finishing the selection, closes the activity instead of leaving the
    // settings screen open.
    var finishOnCancel: Boolean = false

    // Handles results from the file pickers and from the export share chooser. Request codes 200,
    // 201 and 202 are all treated the same way.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 설정 파일 열기 요청에 대한 결과
        if(requestCode == 200
            || requestCode == 201
            || requestCode == 202)
        {
            App.backgrounded = false; // backgrounded 를 사용하지 않는 상태로!

            // Stays empty whenever no usable file is produced. importSetupFile treats an empty
            // name as nothing to import and returns false.
            var fileName: String = ""
            if (data != null)
            {
                val uri: Uri? = data.data
                // A cancelled pick arrives with null data or a null URI, which leaves the name
                // empty.
                if (uri != null)
                {
                    // A content scheme or an octet-stream MIME type sends the URI to
                    // DataImporter.importSetupFile, which returns the name to import. Any other
                    // URI is copied here from its path, byte by byte.
                    var isExcelFileType: Boolean = (uri.scheme != null && uri.scheme!!.compareTo("content") == 0)
                    val type: String? = data.type
                    isExcelFileType = isExcelFileType || (type != null && type.compareTo("application/octet-stream") == 0)
                    if(isExcelFileType)
                    {
                        fileName = DataImporter.importSetupFile(this, uri);
                    }
                    else
                    {
                        val filePath: String? = uri.path

                        // The extension comes from DataImporter.readExportType, so the extension
                        // switch in importSetupFile decides the handler. MODE_PRIVATE replaces any
                        // earlier copy with the same name in the app's files directory.
                        fileName = "Setup.import." + DataImporter.readExportType(this, uri, false)
                        if (filePath != null) {
                            try {
                                val `is`: InputStream = FileInputStream(filePath)
                                val fos: FileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE)
                                // Copies in 1024-byte chunks. The loop ends when read returns -1
                                // at end of stream, or 0.
                                val buf = ByteArray(1024)
                                var len = `is`.read(buf)
                                while (len > 0) {
                                    fos.write(buf, 0, len)
                                    len = `is`.read(buf)
                                }
                                fos.close()
                                `is`.close()
                            } catch (e: FileNotFoundException) {
                                // A failed copy clears the name, so importSetupFile skips the
                                // import.
                                fileName = ""
                                e.printStackTrace()
                            } catch (e: IOException) {
                                fileName = ""
                                e.printStackTrace()
                            }
                        }

                        // A null path also yields an empty name, even though fileName was already
                        // built from the export type.
                        fileName =
                            if (filePath == null)
                                ""
                            else
                                fileName
                    }
                }
            }

            // Runs on every picker result, including a cancelled pick. An empty name makes
            // importSetupFile do nothing.
            importSetupFile(fileName);
        }

        // export 공유 화면에서 복귀
        else if(
            requestCode == 150
        )
        {
            // backgrounded 를 사용하지 않는 상태로!
            App.backgrounded = false

            // nothing to do.
        }
    }

    // Sets up the title bar and the settings fragment. It then branches on the launching intent's
    // MIME type to start an import when the activity was opened with shared data.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState);
        setContentLayout( R.layout.layout_activity_setting, (true) )

        findViewById<AppCompatTextView>(ViewIds.commonTopTitle)
            .setText(R.string.RS_SETTINGS)
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) { navigateBack() }
            })

        // The settings fragment fills settingFrameLayout. onPreferenceStartFragment later replaces
        // it in the same container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.settingFrameLayout, SettingsFragment())
            .commit()

        // Import Setting 에 대한 처리
        if("text/plain" == intent.type)
        {
            // For a shared import, the back button and the settings content are hidden, so only
            // the import dialogs are visible.
            findViewById<LinearLayout>(ViewIds.commonTopBackLayout)
                .visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(ViewIds.commonTopTitle)
                .text = getString(R.string.RS_IMPORT_SETTINGS)
            findViewById<FrameLayout>(ViewIds.settingFrameLayout)
                .visibility = View.INVISIBLE

            // App custom type 에 대한 처리 판단
            if (intent.action != Intent.ACTION_SEND) finish()

            // same App 의 Export data 를 import 하려는 시도일 경우, INFO 표시 후 Exit
            if(referrer?.host
                    ?.compareTo(AppSettings.getAndroidId(), ignoreCase = true) == 0)
            {
                // The referrer host is compared, ignoring case, with the value from
                // AppSettings.getAndroidId(). A match shows a toast, stops the import and closes
                // the activity.
                Toast.makeText(this, getString(R.string.RS_EXPORT_NOT_ALLOWED_TO_SAME_APP),
                    Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            // import 할 데이터를 파일 구조로 생성
            val o_uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
            // Only a Uri in EXTRA_STREAM starts an import; any other parcelable is ignored.
            val uri: Uri? = if(o_uri is Uri) o_uri else null
            if (uri != null)
            {
                var fileName: String
                try {
                    // The whole stream is read into memory with readBytes. It is written to a
                    // private file named from readExportType, so importSetupFile can pick the
                    // handler by extension.
                    val `is`: InputStream? = contentResolver.openInputStream(uri)
                    val fos: FileOutputStream
                    if (`is` != null)
                    {
                        fileName = "Setup.import." + DataImporter.readExportType(this, uri, true)
                        fos = openFileOutput(fileName, Context.MODE_PRIVATE)
                        fos.write(
                            `is`.readBytes()
                        )
                        fos.close()
                        `is`.close()
                    }else{
                        // A null stream from the resolver is handled like a failed copy, by
                        // leaving the name empty.
                        fileName = ""
                    }
                } catch (e: FileNotFoundException) {
                    fileName = ""
                    e.printStackTrace()
                } catch (e: IOException) {
                    fileName = ""
                    e.printStackTrace()
                }

                // Case handle.
                finishOnCancel = true;
                // finishOnCancel is set before importing, so every later cancel or completion
                // closes the activity. An empty name or an unsupported extension returns false,
                // and the activity finishes at once.
                if(!importSetupFile(fileName)) finish()
            }
        }

        // App custom data 타입에 대한 처리 판단
        else if(AppSettings.getOldMimeType() == intent.type)
        {
            // When the intent type equals AppSettings.getOldMimeType(), the JSON string in the
            // MIGRATION_DATA extra goes to importRm3Data. Missing or blank data is ignored.
            val exportData = intent.getStringExtra("MIGRATION_DATA");
            if(exportData != null && !exportData.isBlank())
            {
                importRm3Data(exportData);
            }
        }
    }

    // Required override with no action here.
    override fun onSetupReady()
    {
    }

    // Backward operation handle.
    override fun navigateBack()
    {
        // Pops a preference subscreen when one is on the back stack, otherwise closes the
        // activity.
        if(supportFragmentManager.backStackEntryCount > 0)
        { supportFragmentManager.popBackStack(); } else { finish(); }
    }

    // Creates the fragment class named by pref.fragment through the fragment factory. The fragment
    // gets the preference's extras as arguments and the caller as target, and replaces the current
    // one on the back stack so navigateBack can pop it. Returning true tells the preference
    // library that the navigation was handled.
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat,
                                           pref: Preference):
            Boolean
    {
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment)

        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)

        supportFragmentManager.beginTransaction()
            .replace(R.id.settingFrameLayout, fragment)
            .addToBackStack(null)
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .commit()

        return (true);
    }

    // Setup 파일을 import 하기 위한 pre-handling
    fun importSetupFile(fileName: String): Boolean
    {
        // Returns true when the file was handed to an import step (the password dialog or
        // importRm3Data). Returns false for an empty name or an unsupported extension.
        var rc = false;
        if(fileName.length > 0)
        {
            // Names are relative to the app's private files directory, where onActivityResult and
            // onCreate write their copies.
            var featureFilePath: String = filesDir.absolutePath + "/" + fileName
            var archiveType: PasswordDialogType;
            // The extension selects the handler; for example, "Setup.import.pcdata" leads to the
            // PC password dialog. The rm3 and unsupported cases return from inside the when, so
            // only rm5data and pcdata reach the password dialog below.
            when {
                fileName.endsWith(".rm5data") ->
                {
                    archiveType = PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5
                }
                fileName.endsWith(".pcdata") ->
                {
                    archiveType = PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_PC
                }
                fileName.endsWith(".rm3data") ->
                {
                    // data 파일을 읽는다.
                    val rm3Data: Ref.ObjectRef<String> = Ref.ObjectRef<String>();
                    rm3Data.element = ""; // init
                    // forEachLine strips line terminators, so DataAppender joins all lines into
                    // one string without separators. That single string is then parsed as JSON.
                    java.io.File(featureFilePath).forEachLine(action = DataAppender(rm3Data))

                    // rm3 import 시에 passwd 는 필요하지 않는다.
                    importRm3Data(rm3Data.element);
                    return true;
                }

                else ->
                {
                    // For a shared import, the false result makes onCreate finish the activity
                    // after this toast.
                    Toast.makeText(this,
                        getString(R.string.RS_NOT_SUPPORTED_SETUP_FILE_DESCRIPTION),
                        Toast.LENGTH_SHORT).show()
                    return false;
                }
            }

            // An empty header means the dialog shows no message line. A non-blank path puts the
            // RM5 dialog into import mode rather than export mode.
            showPasswordDialog(archiveType, "" /* forced empty */, featureFilePath);
            rc = true; // flag set.
        }else{
            rc = false;
        }

        return rc;
    }

    // Parses an RM3 JSON export into DeviceInfo protos. It then opens the selection dialog with
    // them, along with the push and 2FA name lists from the same export.
    fun importRm3Data(exportData: String)
    {
        // Gson 객체를 생성하고 변환 대상 body string을 object로 변환
        val gsonBuilder = GsonBuilder()
        // setLenient lets Gson accept relaxed JSON syntax. serializeNulls affects only output, not
        // this fromJson call.
        gsonBuilder.setLenient()
        gsonBuilder.serializeNulls()
        val rm3Export: RM3ExportData = gsonBuilder.create().fromJson(exportData, RM3ExportData::class.java);

        // [1] 버전 확인
        if(rm3Export.KEY_Version.contains("3001"))
        {
            // 버전 3001 데이터는 지원하지 않으므로 앱 업데이트 안내 메시지를 표시
            runOnUiThread {
                // A version string containing that value is rejected before any device is built.
                // runOnUiThread keeps the toast on the UI thread.
                Toast.makeText(
                        this,
                        "Selected export file is not supported. Please update App before export.",
                        Toast.LENGTH_LONG
                ).show()
            }
            return;
        }

        // One DeviceInfo is built per site entry, in the export's order. Filtering by address
        // happens later, in showDeviceSelectDialog.
        val screenDeviceList: MutableList<RpStruct.DeviceInfo> = ArrayList<RpStruct.DeviceInfo>()

        for (item in rm3Export.KEY_SiteList)
        {
            val deviceBuilder: RpStruct.DeviceInfo.Builder = RpStruct.DeviceInfo.newBuilder()

            var deviceType: RpType.DeviceType
            // Any product string outside the three listed falls back to the NVR type; for example,
            // an empty value gives DEVICE_TYPE_NVR.
            deviceType = when (item.KEY_SiteProductInfo)
            {
                "SiteInfo_ProductInfo_DVR" -> RpType.DeviceType.DEVICE_TYPE_DVR
                "SiteInfo_ProductInfo_NVR" -> RpType.DeviceType.DEVICE_TYPE_NVR
                "SiteInfo_ProductInfo_IPCAMERA" -> RpType.DeviceType.DEVICE_TYPE_IP_CAMERA
                else
                -> RpType.DeviceType.DEVICE_TYPE_NVR
            }

            // The site name fills both name and deviceName.
            deviceBuilder.name = item.KEY_SiteName
            deviceBuilder.deviceName = item.KEY_SiteName
            deviceBuilder.address = item.KEY_SiteAddress
            deviceBuilder.userId = item.KEY_SiteUserId

            // targetName 에 따른 패스워드 복호화 키 선택
            val targetName: String = App.instance.applicationContext.getString(R.string.targetName);
            // The targetName resource selects the key name passed to passwordDecrypt. Any value
            // not listed uses the default.
            val packageName: String = when(targetName) {
                "IDIS" -> "IDISGLOBAL"
                "KTT" -> "KTSCS"
                "LTG" -> "APOLLO"
                "JSS" -> "JSS"
                "REVO" -> "REVO"
                "COSTAR" -> "COSTAR"
                else -> "RAS"
            }
            val userPassword: String = item.KEY_SitePassword;

            // The stored password is decrypted here using the site name and the chosen key name.
            // The device therefore holds the decrypted value, which is why isPasswordEncrypted is
            // set to false.
            deviceBuilder.userPw = RjUtil.getInstance().passwordDecrypt(
                    userPassword,
                    item.KEY_SiteName,
                    packageName)
            deviceBuilder.isPasswordEncrypted = false

            // address type 설정
            deviceBuilder.addressType =
                if (item.KEY_SiteUseDvrns) RpType.AddressType.ADDRESS_TYPE_FEN
                else RpType.AddressType.ADDRESS_TYPE_IPV4

            // The FEN server address and port come from the top level of the export, so they are
            // the same for every site. They are set even for IPv4 sites.
            deviceBuilder.fenServerAddress = rm3Export.KEY_DvrnsAddress;
            deviceBuilder.fenServerPort = rm3Export.KEY_DvrnsPort;

            // 4개의 포트 설정
            deviceBuilder.portAdmin = item.KEY_SiteAdminPort;
            deviceBuilder.portWatch = item.KEY_SiteWatchPort;
            deviceBuilder.portSearch = item.KEY_SiteSearchPort
            deviceBuilder.portAudio = item.KEY_SiteAudioPort;

            // cameraCount / productName / MAC / deviceType / unityPort / support-xxx
            deviceBuilder.cameraCount = 0
            // Fields not read from the site entry get fixed defaults: zero cameras, an empty
            // product name and MAC, search support on, and 2FA, push and SyraRa support off.
            deviceBuilder.productName = ""
            deviceBuilder.deviceType = deviceType
            deviceBuilder.isSupportUnityPort = item.KEY_SiteUseUnityPort;

            deviceBuilder.macAddress = ""
            deviceBuilder.isSupportSearch = true

            deviceBuilder.isSupport2FA = false
            deviceBuilder.isSupportPush = false
            deviceBuilder.isSupportSyraRa = false

            // 최종 List 에 대한 등록
            screenDeviceList.add(deviceBuilder.build())
        }

        // A missing push or 2FA list becomes an empty list, so the contains checks in
        // ImportConfirmListener find no match.
        val pushList: List<String> = if (rm3Export.KEY_PushDeviceList != null) rm3Export.KEY_PushDeviceList!!.toList() else ArrayList<String>()
        val tfaList: List<String> = if (rm3Export.KEY_TFADeviceList != null) rm3Export.KEY_TFADeviceList!!.toList() else ArrayList<String>()
        showDeviceSelectDialog(screenDeviceList, pushList, tfaList)
    }

    // Password Dialog 처리 type 정의
    enum class PasswordDialogType
    {
        // RM5 covers both export and import of the app's own encrypted format, told apart by a
        // blank or non-blank path. PC covers files read through RjUtil.getWindowExportData.
        FILE_PASSWORD_DIALOG_TYPE_RM5,
        FILE_PASSWORD_DIALOG_TYPE_PC
    }

    // 가져오기 장치 선택 다이얼로그의 항목
    class ImportDevice(val index: Int,
                       val name: String,
                       val address: String,
                       val info: RpStruct.DeviceInfo,
                       var selected: Boolean)

    // Static entry points used by the dialog listeners and by ImportConfirmListener; each one
    // takes the activity explicitly.
    companion object
    {
        // Calling this from inside the password dialog's OK handler creates the retry loop. Each
        // failed attempt builds a fresh dialog with an error message and the same path.
        internal fun showPasswordDialogFor(
            ctx: SettingActivity, type: PasswordDialogType,
            explanation: String, fullPath: String)
        { ctx.showPasswordDialog( type, explanation, fullPath ); }

        // Copies every DeviceEntry in DeviceRepository.devices into a MobileExportData proto and
        // stamps it with the version resource and the OEM type. The proto is printed as JSON,
        // prefixed with the tag, encrypted with the passkey, and the tag is prefixed again outside
        // the ciphertext. The import branch of showPasswordDialog undoes these steps in reverse
        // order.
        internal fun exportEncrypted( ctx: SettingActivity, passkey: String ): String
        {
            val exportDataBuilder: RpStruct.MobileExportData.Builder =
                    RpStruct.MobileExportData.newBuilder()
            val deviceList: MutableList<DeviceEntry> =
                    DeviceRepository.devices;
            for ( item: DeviceEntry in deviceList )
            {
                val deviceInfoBuilder: RpStruct.DeviceInfo.Builder =
                        RpStruct.DeviceInfo.newBuilder()
                deviceInfoBuilder.name = item.name
                deviceInfoBuilder.deviceName = item.deviceName
                // Connectability, authentication and the fail reason are always written as true,
                // true and 0, not copied from the entry.
                deviceInfoBuilder.isConnectable = true
                deviceInfoBuilder.isAuthenticated = true
                deviceInfoBuilder.authFailReason = 0

                deviceInfoBuilder.address = item.address
                deviceInfoBuilder.addressType =
                        if (item.isFenAddressType) RpType.AddressType.ADDRESS_TYPE_FEN
                        else RpType.AddressType.ADDRESS_TYPE_IPV4
                deviceInfoBuilder.userId = item.userId
                // The password is copied as stored, together with its passwordEncrypted flag, so
                // the flag stays paired with the value.
                deviceInfoBuilder.userPw = item.userPassword
                deviceInfoBuilder.isPasswordEncrypted = item.passwordEncrypted

                deviceInfoBuilder.fenServerAddress = item.fenServerAddress
                deviceInfoBuilder.fenServerPort = item.fenServerPort

                deviceInfoBuilder.portAdmin = item.portAdmin
                deviceInfoBuilder.portWatch = item.portWatch
                deviceInfoBuilder.portSearch = item.portSearch
                deviceInfoBuilder.portAudio = item.portAudio
                deviceInfoBuilder.cameraCount = item.cameraCount
                deviceInfoBuilder.productName = item.productName
                deviceInfoBuilder.macAddress = item.macAddress

                deviceInfoBuilder.deviceType = RpType.DeviceType.forNumber(item.deviceType)
                deviceInfoBuilder.isSupportSearch = item.supportSearch
                deviceInfoBuilder.isSupportUnityPort = item.supportUnityPort

                deviceInfoBuilder.isSupport2FA = item.supportTwoFactorAuth
                deviceInfoBuilder.isSupportPush = item.supportPush
                deviceInfoBuilder.isSupportSyraRa = item.supportSyraRa

                exportDataBuilder.addDevices( deviceInfoBuilder.build() )
            }

            // The version comes from the app_export_data_version string resource.
            exportDataBuilder.version =
                App.instance
                    .applicationContext
                    .getString(R.string.app_export_data_version)
            exportDataBuilder.oem = RpType.REDOem.RED_OEM_TYPE1

            val exportData: RpStruct.MobileExportData = exportDataBuilder.build()
            val protobufToJson: JsonFormat.Printer = JsonFormat.printer()
            // The result has the form tag + encrypt(tag + json). On import, the outer tag
            // identifies the file format, and the inner tag confirms that decryption succeeded.
            val tag = "__RAS_MOBILE_DATA__"
            return (
                "$tag" + RjUtil.getInstance().encryptByAES256(
                    tag + protobufToJson.print(exportData),
                        passkey) )
        }

        // Passes empty push and 2FA lists, so RM5 and PC imports never trigger the 2FA notice.
        // deviceList must not be null because of the !! assertion.
        internal fun openDeviceSelect(
            ctx: SettingActivity, deviceList: List<RpStruct.DeviceInfo>?)
        { ctx.showDeviceSelectDialog(deviceList!!, ArrayList(), ArrayList()); }

        // Turns each chosen ImportDevice into a DeviceEntry, renames it when needed and adds it to
        // DeviceRepository. The repository is persisted once, after all additions.
        internal fun saveDevices( ctx: SettingActivity, list: ArrayList<ImportDevice> )
        {
            // TFA / Push 지원 장치 존재 여부 flag
            var hasTfaFeature: Boolean = false
            var hasPushFeature: Boolean = false

            for( item: ImportDevice in list )
            {
                val device = DeviceEntry()
                device.loadFromDeviceInfo(item.info)

                // An empty name, or the exact text "<no name>", is replaced with the device's
                // address.
                if(device.name.length == 0 || device.name.compareTo("<no name>") == 0)
                { device.name = item.info.address; }

                // 장치 이름 길이 제한
                val maxLengthOfDeviceName: Int = 64;
                // Names longer than 64 characters are cut to their first 64. The duplicate suffix
                // is added after the cut, so a final name such as a 64-character base plus " (1)"
                // is 68 characters long.
                var validDeviceName: String =
                    if(device.name.length > maxLengthOfDeviceName)
                        device.name.substring(0, maxLengthOfDeviceName);
                    else device.name;

                // device의 중복된 이름이 존재하는가?
                var appendix = 1;
                var suggestedName = validDeviceName;
                // The suffix counts up until the repository reports no device with that name. For
                // example, with "Cam" and "Cam (1)" already stored, the new device becomes "Cam
                // (2)". Each candidate is built from the cut base name, so suffixes never pile up.
                while( DeviceRepository.INSTANCE
                        .hasDeviceNamed( suggestedName ) )
                {
                    suggestedName = validDeviceName + (" ($appendix)");

                    // count-up.
                    appendix += 1;
                }

                // Set new name for the new device.
                device.name = suggestedName;

                // add the device on list.
                DeviceRepository.INSTANCE.addDevice(device);

                // TFA / Push 지원 여부 확인
                if (device.supportTwoFactorAuth) { hasTfaFeature = true }
                // A feature is unlocked only when at least one added device reports support for
                // it.
                if (device.supportPush) { hasPushFeature = true }
            }

            // 지원 장치가 추가된 경우 해당 기능 활성화
            if(hasTfaFeature) SettingsPrefs.unlockTfaFunction()
            if(hasPushFeature) SettingsPrefs.unlockPushFunction()
            DeviceRepository.INSTANCE.saveDevices()
        }
    }

    /**
     * 저장할 장치를 선택하기 위한 다이얼로그를 표시한다
     * @param baseDeviceList 전체 장치 목록
     */
    internal fun showDeviceSelectDialog(baseDeviceList: List<RpStruct.DeviceInfo>,
                                        pushListName: List<String>, tfaListName: List<String>)
    {
        // 선택 다이얼로그에 사용될 장치 목록
        val deviceList: ArrayList<ImportDevice> = ArrayList()

        // index counts only devices that pass the address filter, so it is a position in the
        // dialog list, not in baseDeviceList.
        var index = 0
        // 디바이스를 ImportDevice로 변환
        for ( item: RpStruct.DeviceInfo in baseDeviceList )
        {
            // FEN devices are always listed. IPv4 and IPv6 devices are skipped when the address
            // ends with ".local.", and any other address type is skipped. For example,
            // "nvr.local." is dropped while "nvr.local" is kept.
            if( ( item.addressType == RpType.AddressType.ADDRESS_TYPE_FEN )
                || ( ( item.addressType == RpType.AddressType.ADDRESS_TYPE_IPV4 )
                    && ( !item.address.endsWith(".local.") ) )
                || ( ( item.addressType == RpType.AddressType.ADDRESS_TYPE_IPV6 )
                    && ( !item.address.endsWith(".local.") ) ) )
            {
                // Every listed device starts selected, matching the select-all box that is checked
                // below.
                val device =
                    ImportDevice(
                        index, item.name,
                        item.address, item, true
                    )
                index++
                deviceList.add(device)
            }
        }

        // 선택 다이얼로그 표시(장치 선택용, 전체 선택용 체크박스 포함)
        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this)
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.layout_dialog_device_select, null)

        val adapter = DeviceAdapter(
                this, R.layout.layout_item_device_select, deviceList,
                dialogView.findViewById<MaterialCheckBox>(ViewIds.deviceSelectAllCheckbox) )
        // Typing in the search field filters the adapter through SearchTextWatcher.
        dialogView.findViewById<TextInputEditText>(ViewIds.deviceSelectSearchEditText)
                .addTextChangedListener( SearchTextWatcher( dialogView, adapter ) )

        // Setting isChecked in code does not fire the OnClickListener, so the device flags stay as
        // set when the list was built.
        dialogView.findViewById<MaterialCheckBox>(ViewIds.deviceSelectAllCheckbox)
                .isChecked = true
        dialogView.findViewById<MaterialCheckBox>(ViewIds.deviceSelectAllCheckbox)
                .setOnClickListener( SelectAllClickListener( adapter ) )
        dialogView.findViewById<RecyclerView>(ViewIds.deviceSelectRecyclerView)
                .setAdapter(adapter)
        dialogView.findViewById<RecyclerView>(ViewIds.deviceSelectRecyclerView)
                .setLayoutManager( LinearLayoutManager(this) )

        builder.setView(dialogView)
        builder.setTitle(getString(R.string.RS_SELECT_IMPORT_DEVICES))
        // OK saves the selected devices through ImportConfirmListener. It receives the builder for
        // its follow-up 2FA dialog, plus the push and 2FA name lists.
        builder.setPositiveButton(
            R.string.RS_OK,
            ImportConfirmListener( builder, this, dialogView, adapter, pushListName, tfaListName )
        )
        // Cancel discards the list; for a shared import it also closes the activity.
        builder.setNegativeButton( R.string.RS_CANCEL, object : DialogInterface.OnClickListener
        {
            override fun onClick(dialog: DialogInterface?, which: Int)
            {
                if(finishOnCancel)
                { finish(); }
            }
        })
        builder.show()
    }

    /**
     * 입력창을 가진 다이얼로그를 표시한다.
     * @param header 다이얼로그의 설명
     */
    internal fun showPasswordDialog( type: PasswordDialogType, header: String, fullPath: String )
    {
        // One dialog serves both export (blank fullPath) and import (a file path). The type and
        // path captured by the OK listener decide which.
        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this);
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.layout_dialog_single_text_input, null);

        dialogView.findViewById<TextInputLayout>(ViewIds.dialogInputLayout)
            .hint = getString(R.string.RS_PASSWORD)
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText)
            .setText("")
        // The password variation combined with TYPE_CLASS_TEXT masks the typed characters.
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText)
            .inputType = (
                InputType.TYPE_TEXT_VARIATION_PASSWORD // hide password
                or InputType.TYPE_CLASS_TEXT)
        dialogView.findViewById<TextInputEditText>(ViewIds.dialogInputText)
            .setSelectAllOnFocus(true)
        builder.setTitle( getString(R.string.RS_PASSWORD_ENTER_DESCRIPTION) );
        // A blank header leaves out the message line; the retry calls pass an error text here.
        if ( ! header.isBlank() ) builder.setMessage(header); // set explanation
        builder.setView(dialogView) // register ui-component.
        // Not cancelable, so the dialog is left only through OK or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.RS_OK,
            object : DialogInterface.OnClickListener
            {
                override fun onClick(dialog: DialogInterface, which: Int)
                {
                    // get password
                    val password: String = dialogView.findViewById<TextInputEditText>(
                            ViewIds.dialogInputText).text.toString();

                    when(type)
                    {
                        PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5 ->
                        {
                            // fullPath 가 비어 있으면 export, 아니면 import 를 진행한다.
                            if(fullPath.isBlank()) /* is Exporting */
                            {
                                // A blank password on export re-opens the dialog with an error
                                // message and an empty path, so the retry stays in export mode.
                                if(password.isBlank() == true)
                                {
                                    showPasswordDialogFor(
                                            this@SettingActivity,
                                            PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5,
                                            getString(R.string.RS_AUTH_ERROR_PW_INPUT),
                                            "" /* cannot get file in this case. */
                                        )
                                }

                                // setup export
                                else
                                {
                                    // The payload is the tagged ciphertext string built by
                                    // exportEncrypted.
                                    val exportPayload = exportEncrypted(
                                        this@SettingActivity, password);

                                    // export to plain-file
                                    var errorMessage: String? = null
                                    var targetFileName: String? = null
                                    Environment.getExternalStorageState()
                                    // The first entry of getExternalFilesDirs is the app-specific
                                    // Documents folder on primary storage. When the array is
                                    // empty, targetFileName stays null and the export stops
                                    // quietly below.
                                    val exportDir =
                                        getExternalFilesDirs(
                                            Environment.DIRECTORY_DOCUMENTS)
                                    if (exportDir?.isNotEmpty() == true)
                                    {
                                        val dir =
                                            java.io.File(
                                                exportDir[0]!!.absolutePath + "/SiteData")
                                        // The file sits in a SiteData subfolder under the name
                                        // from the app_export_date_filename resource. An earlier
                                        // file with that name is deleted and recreated.
                                        targetFileName =
                                            exportDir[0]!!.absolutePath +
                                                "/SiteData/" +
                                                App.instance.applicationContext
                                                    .getString(
                                                        R.string.app_export_date_filename)
                                        val file = java.io.File(targetFileName)

                                        // 이미 export 를 시도한 이력이 존재하는 경우
                                        if (!dir.exists()) dir.mkdirs()
                                        if (file.exists()) {
                                            file.delete()
                                            file.createNewFile()
                                        }
                                        // Failures to open and to write produce different toast
                                        // messages.
                                        try {
                                            val fos = FileOutputStream(file)

                                            fos.write(exportPayload.toByteArray(charset("UTF-8")))
                                            fos.close()
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                            errorMessage = "Fail to create a file."
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                            errorMessage = "Fail to write a file"
                                        }
                                    }

                                    // 파일 생성/쓰기에 실패한 경우
                                    if(errorMessage != null)
                                    {
                                        // A failed write shows a toast and stops the export before
                                        // anything is shared.
                                        Toast.makeText(
                                            this@SettingActivity,
                                            errorMessage,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return // Exit from processing.
                                    }

                                    // 저장할 디렉터리가 없는 경우
                                    if (targetFileName == null) return

                                    // The file is shared as a content URI through this app's
                                    // FileProvider authority, packageName + ".provider".
                                    val contentUri: Uri? =
                                        FileProvider.getUriForFile(
                                            this@SettingActivity,
                                            "$packageName.provider",
                                            java.io.File(targetFileName!!)
                                        )
                                    this@SettingActivity.grantUriPermission(
                                        this@SettingActivity.packageName,
                                        contentUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )

                                    // build list of cc-ed
                                    val cc: MutableList<String> =
                                        arrayListOf()
                                    // cc is always empty, so EXTRA_EMAIL carries an empty
                                    // recipient array.
                                    val users: Array<Any> = cc.toTypedArray<Any>()

                                    // build email info.
                                    val subject: String =
                                        AppSettings.getTitle() + " export data"
                                    val text =
                                        "Exported at " + Calendar.getInstance().time
                                    // This base intent is used to find every activity that accepts
                                    // a text/plain share. It also becomes the chooser's main
                                    // intent.
                                    val emailIntent = Intent(Intent.ACTION_SEND)
                                    emailIntent.type = "text/plain"
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, users)
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    val otherExportApps =
                                        ArrayList<Intent>()
                                    val myExportApps =
                                        ArrayList<ComponentName>()
                                    // Handlers whose class name contains "setting.SettingActivity"
                                    // are collected for exclusion from the chooser. Every other
                                    // handler gets its own explicit intent carrying the subject,
                                    // the text and the file URI with read permission.
                                    val resInfo: List<ResolveInfo> =
                                        this@SettingActivity.packageManager.queryIntentActivities(emailIntent, 0)
                                    if (resInfo.isNotEmpty()) {
                                        for (info in resInfo) {
                                            val pkgName = info.activityInfo.packageName
                                            if (info.activityInfo.name
                                                    .contains("setting.SettingActivity")
                                            ) {
                                                val className = info.activityInfo.name
                                                val component =
                                                    ComponentName(pkgName, className)
                                                myExportApps.add(component)
                                            } else {
                                                val className = info.activityInfo.name
                                                val exportIntent = Intent(Intent.ACTION_SEND)
                                                exportIntent.component =
                                                    ComponentName(pkgName, className)
                                                exportIntent.setPackage(pkgName)
                                                exportIntent.type = "text/plain"
                                                exportIntent.putExtra(Intent.EXTRA_EMAIL, cc.toTypedArray<Any>())
                                                exportIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                                                exportIntent.putExtra(Intent.EXTRA_TEXT, text)
                                                exportIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                                                exportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                otherExportApps.add(exportIntent)
                                            }
                                        }
                                    }
                                    // The chooser offers the explicit intents and leaves out the
                                    // collected components. Its result comes back with code 150,
                                    // which onActivityResult uses only to reset App.backgrounded.
                                    if (otherExportApps.isNotEmpty()) {
                                        val openInChooser =
                                            Intent.createChooser(
                                                emailIntent,
                                                null
                                            )
                                        val extraIntents =
                                            otherExportApps.toTypedArray()
                                        openInChooser.putExtra(
                                            Intent.EXTRA_INITIAL_INTENTS, extraIntents)
                                        openInChooser.putExtra(
                                            Intent.EXTRA_EXCLUDE_COMPONENTS,
                                            myExportApps.toTypedArray()
                                        )

                                        startActivityForResult(
                                            openInChooser,
                                            150
                                        )

                                    } else {
                                        // When no other handler was found, only a toast is shown.
                                        Toast.makeText(
                                            this@SettingActivity,
                                            "No app to export.",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }

                            // Import 진행
                            else
                            {
                                // The file is read into one string with its lines joined without
                                // separators, the same way rm3 files are read.
                                val exportDataEnc: Ref.ObjectRef<String> = Ref.ObjectRef<String>();
                                exportDataEnc.element = "";

                                val file = File(fullPath);
                                file.forEachLine(action = DataAppender(exportDataEnc))

                                // file content 에 대한 sanity 체크 진행을 위한 content 의 필수 검색 keyword
                                val tag = "__RAS_MOBILE_DATA__"
                                // A file without the outer tag is rejected as unsupported without
                                // asking for the password again.
                                if(exportDataEnc.element.startsWith(tag) == false) {
                                    Toast.makeText(this@SettingActivity,
                                        getString(R.string.RS_NOT_SUPPORTED_SETUP_FILE_DESCRIPTION),
                                        Toast.LENGTH_SHORT).show()
                                    return;
                                }

                                // data body 를 추출, 추후 AES256 으로 decryption 을 진행하기 위한 준비 작업
                                exportDataEnc.element =
                                    exportDataEnc.element.removePrefix(tag);
                                val exportData: String =
                                    RjUtil.getInstance().decryptByAES256(
                                        exportDataEnc.element, password)

                                // Empty decrypted output, an empty password, or output missing the
                                // inner tag each re-open the dialog with an error message and the
                                // same file path.
                                if (exportData.isEmpty() || password.isEmpty() || !exportData.startsWith(tag)) {
                                    showPasswordDialogFor(
                                        this@SettingActivity,
                                        PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5,
                                        getString(R.string.RS_AUTH_ERROR_PW_INPUT),
                                        fullPath
                                    )
                                    return
                                }

                                // JSON 을 protobuf 객체로 변환
                                val exportData_info: RpStruct.MobileExportData.Builder =
                                    RpStruct.MobileExportData.newBuilder()
                                // JSON that fails to merge into MobileExportData is also treated
                                // as a password error and re-opens the dialog.
                                try {
                                    val packet = exportData.removePrefix(tag)
                                    JsonFormat.parser()
                                        .merge(packet, exportData_info)
                                } catch (e: InvalidProtocolBufferException) {
                                    // password-mismatch 에 대한 retry 를 위한 처리
                                    showPasswordDialogFor(
                                        this@SettingActivity,
                                        PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_RM5,
                                        getString(R.string.RS_AUTH_ERROR_PW_INPUT),
                                        fullPath
                                    )
                                    return
                                }

                                // import 가 필요한 deviceList 에 대한 출현
                                val deviceList: RpStruct.MobileExportData =
                                    exportData_info.build()
                                // The devices from the parsed export go to the selection dialog.
                                openDeviceSelect(this@SettingActivity, deviceList.devicesList)
                            }
                        }

                        PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_PC ->
                        {
                            // RjUtil reads the PC file at fullPath with the entered password and
                            // returns the devices together with a result value.
                            val windowExportData:
                                    RpStruct.WindowExportData =
                                        RjUtil.getInstance()
                                            .getWindowExportData(fullPath, password)

                            // The result is matched by its enum ordinal. A null result matches
                            // neither numbered case and falls through to the failure toast.
                            when (windowExportData.result?.ordinal) {
                                // 성공
                                0 ->
                                {
                                    openDeviceSelect(
                                        this@SettingActivity,
                                        windowExportData.devicesList
                                    )
                                }

                                // 패스워드 불일치
                                8 -> {
                                    // Password 입력 Dialog 의 display 및 handling 으로 재귀 처리
                                    showPasswordDialogFor(
                                        this@SettingActivity,
                                        PasswordDialogType.FILE_PASSWORD_DIALOG_TYPE_PC,
                                        getString(R.string.RS_PASSWORD_DO_NOT_MATCH_DESCRIPTION),
                                        fullPath
                                    )
                                    return
                                }

                                else -> {
                                    // Shows the RS_FAIL text followed by resultValue in
                                    // parentheses. The dialog is not re-opened in this case.
                                    Toast.makeText(
                                        this@SettingActivity,
                                        getString(R.string.RS_FAIL) + " (" +
                                            windowExportData.resultValue + ")",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return
                                }
                            }
                        }
                    }
                }
            })
        // Cancel closes the activity only for a shared import; otherwise the settings screen stays
        // open.
        builder.setNegativeButton( R.string.RS_CANCEL, object : DialogInterface.OnClickListener
        {
            override fun onClick(dialog: DialogInterface?, which: Int)
            {
                if(finishOnCancel)
                { finish(); }
            }
        })

        // 다이얼로그 표시
        val dialog = builder.create()
        // Handler() uses the calling thread's looper. After a 100 ms delay the dialog is shown,
        // the input gets focus and the soft keyboard is requested. ALWAYS_VISIBLE keeps the
        // keyboard up, and ADJUST_RESIZE shrinks the window around it.
        Handler().postDelayed({
            // 다이얼로그 표시
            dialog.show()

            // Dialog 에 대한 Keyboard setting
            val context: Context = this
            val editText = dialogView.findViewById<TextInputEditText>(
                    ViewIds.dialogInputText);
            val window = dialog.window;
            // The is check also rules out null when the view is missing.
            if (editText is TextInputEditText) editText.requestFocus();
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager;
            imm.showSoftInput(editText, 0);
            window?.setSoftInputMode(
                WindowManager
                    .LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }, 100)
    }
}
