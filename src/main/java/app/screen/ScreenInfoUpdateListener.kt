/*
 * When passed as a ScreenInformationView listener, each hide removes SCREEN_INFO_UPDATE from
 * CallbackScheduler.
 */
package app.screen

import app.ui.control.screeninfo.ScreenInformationView
import app.site.ui.CallbackScheduler

/** 진단정보 화면이 닫히면 SCREEN_INFO_UPDATE 등록을 해제한다.  */
class ScreenInfoUpdateListener : ScreenInformationView.ScreenInfoListener {
    override fun onUpdate() {
        CallbackScheduler.unregister("SCREEN_INFO_UPDATE")
    }
}
