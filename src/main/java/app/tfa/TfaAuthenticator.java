package app.tfa;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.device.RjAdmin;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.site.ui.ConnectionInfoFactory;

/**
 * TFA 등록/검증 처리 클래스
 */
public final class TfaAuthenticator implements RjAdmin.RjAdminListener {

    /**
     * TFA 요청 타입
     * TFA_REQUEST_TYPE_REGISTRATION : 등록
     * TFA_REQUEST_TYPE_VERIFICATION : 검증
     */
    public enum TfaRequestType { TFA_REQUEST_TYPE_REGISTRATION, TFA_REQUEST_TYPE_VERIFICATION }

    public int connectResult;
    public int deviceIndex = -1;
    public TfaResultCallback callback;
    /**
     * Set when a flag on the stored device actually changes, and reported to the callback so the
     * caller knows to reload.
     */
    public boolean dirty;
    public boolean succeeded;
    /**
     * Checked by each admin callback. connect clears it, and nothing shown here sets it.
     */
    public boolean cancelled;
    /**
     * connect resets this to the disconnected text, so a session that ends without a result
     * reports that message.
     */
    public String resultMessage = "";
    public TfaRequestType requestType = TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION;

    /** TFA 결과 콜백 */
    public interface TfaResultCallback {
        /**
         * 등록 결과 콜백
         * @param deviceIndex 디바이스 인덱스
         * @param success 성공 여부
         * @param dirty 변경 여부
         * @param resultMessage 결과 메시지
         */
        void onRegistrationDone(int deviceIndex, boolean success, boolean dirty, String resultMessage);

        /**
         * 검증 결과 콜백
         * @param deviceIndex 디바이스 인덱스
         * @param success 성공 여부
         * @param dirty 변경 여부
         * @param resultMessage 결과 메시지
         */
        void onVerificationDone(int deviceIndex, boolean success, boolean dirty, String resultMessage);
    }

    public final void connect(int deviceIndex) {
        // Per-session state is reset first, so even the early exit below reports dirty=false, no
        // success and the disconnected text.
        dirty = false;
        cancelled = false;

        // TFA 성공 여부 초기화
        succeeded = false;

        // TFA 결과 메시지 초기화
        resultMessage = App.instance.getString(R.string.RS_DISCONNECTED);

        final DeviceEntry deviceEntry = DeviceRepository.INSTANCE.findByPrimaryKey(deviceIndex);
        // For an unknown or new device, the disconnect path runs straight away so the callback
        // still fires. It then reports the previous deviceIndex, because that is set only after
        // this check.
        if (DeviceRepository.INSTANCE.isNewDevice(deviceEntry)) {
            onDisconnectedAdmin(-1, -1);
            return;
        }

        this.deviceIndex = deviceIndex;

        // Admin 리스너 설정
        RjAdmin.getInstance().setListener(this);

        // Admin 접속
        final RpStruct.DeviceConnectInfo deviceConnectInfo = ConnectionInfoFactory.instance.buildConnectInfo(deviceEntry, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_ADMIN);
        connectResult = RjAdmin.getInstance().connect(deviceConnectInfo);
    }

    public final boolean setRegisterFlag(boolean flag) {
        final DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(deviceIndex);
        if (DeviceRepository.INSTANCE.isNewDevice(device)) {
            return false;
        }

        // The device is saved only when the value changes, so repeated results don't rewrite
        // storage.
        if (device.isDirty != flag) {
            device.isDirty = flag;
            DeviceRepository.INSTANCE.saveDevices();
            dirty = true;
        }
        // True means the device exists, whether or not anything changed. Callers use it to decide
        // whether to set the result message.
        return true;
    }

    /**
     * Admin 접속 성공 시 호출
     * @param handle Admin 핸들
     */
    @Override
    public void onConnectedAdmin(final int handle) {
        if (cancelled) return;

        // 인증에 사용할 값과 디바이스 이름을 설정에서 읽어온다.
        final String phoneNumber = AppConfig.INSTANCE.getDeviceId();
        final String deviceName = AppConfig.INSTANCE.getDeviceModel();

        // Kotlin coroutine을 사용하여 백그라운드에서 TFA 요청을 처리한다.
        // The register or verify request is sent off the callback thread. The result arrives later
        // through the receive callbacks below.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OnConnectedContinuation(handle, phoneNumber, deviceName, null));
    }

    @DebugMetadata(c = "com.zennenor.android.rasmobile.tfa.TFAAuthenticator$onConnectedAdmin$1", f = "TFAAuthenticator.kt", l = {}, m = "invokeSuspend")
    final class OnConnectedContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
        public CoroutineScope scope;
        final int handle;
        final String phoneNumber;
        final String deviceName;

        public OnConnectedContinuation(int handle, String phoneNumber, String deviceName, Continuation completion) {
            super(2, completion);
            this.handle = handle;
            this.phoneNumber = phoneNumber;
            this.deviceName = deviceName;
        }

        @Override
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            OnConnectedContinuation continuation = new OnConnectedContinuation(handle, phoneNumber, deviceName, completion);
            continuation.scope = (CoroutineScope) value;
            return (Continuation<Unit>) (Continuation) continuation;
        }

        @Override
        public final Object invoke(Object receiver, Object completion) {
            return ((OnConnectedContinuation) (Continuation) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            // The request type is read when the coroutine runs, not when the connection succeeded.
            TfaRequestType requestType = TfaAuthenticator.this.requestType;
            // 디바이스 연결 후 TFA 등록 또는 검증 요청
            if (requestType == TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION) {
                // TFA 등록 요청을 전송한다. (결과는 onReceiveTFARegisterResult 콜백으로 받는다.)
                RjAdmin.getInstance().sendTwoFactorAuthenticationRegister(handle, phoneNumber, deviceName);
            } else if (requestType == TfaRequestType.TFA_REQUEST_TYPE_VERIFICATION) {
                // TFA 검증 요청을 전송한다. (결과는 onReceiveTFAVerificationResult 콜백으로 받는다.)
                RjAdmin.getInstance().sendTwoFactorAuthenticationVerification(handle, phoneNumber, deviceName);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * TFA 등록 결과 수신 시 호출
     * @param handle 디바이스 핸들
     * @param result TFA 결과
     * @param error TFA 오류
     */
    @Override
    public void onReceiveTFARegisterResult(final int handle, boolean success, RpType.TwoFAResult result, RpType.TwoFARegisterFailReason error) {
        if (cancelled) return;

        // TFA 등록 결과에 따라 디바이스 등록 여부 설정
        if (setRegisterFlag(success)) {
            // TFA 등록 성공 여부 설정
            succeeded = (result == RpType.TwoFAResult.TWOFA_RESULT_OK);

            // 사유의 순서값에 따라 결과 메시지 설정
            switch (error.ordinal()) {
                case 0:
                case 3:
                    // TFA 등록 완료
                    resultMessage = App.instance.getString(R.string.RS_DONE);
                    break;
                case 1:
                    // TFA 등록 실패
                    resultMessage = App.instance.getString(R.string.RS_FAIL);
                    break;
                case 2:
                    // TFA 기능 비활성화 상태
                    resultMessage = App.instance.getString(R.string.RS_TFA_DISABLED);
                    break;
                case 4:
                    // 등록 대기 상태가 아님
                    resultMessage = App.instance.getString(R.string.RS_TFA_REGISTER_FAIL_NOT_WAIT_FOR_REGISTER);
                    break;
                case 5:
                    // 등록 가능 디바이스 수 초과
                    resultMessage = App.instance.getString(R.string.RS_TFA_REGISTER_FAIL_EXCEED_DEVICE_COUNT);
                    break;
                case 6:
                    // TFA 기능을 지원하지 않음
                    setVerifyFlag(false);
                    resultMessage = App.instance.getString(R.string.RS_TFA_FAIL_NOT_SUPPORT);
                    break;
                default:
                    break;
            }
        }

        // 접속 종료
        RjAdmin.getInstance().disconnect(handle);
    }

    /**
     * TFA 검증 결과 수신 시 호출
     * @param handle 디바이스 핸들
     * @param result TFA 결과
     * @param error TFA 오류
     */
    @Override
    public void onReceiveTFAVerificationResult(final int handle, boolean success, RpType.TwoFAResult result, RpType.TwoFAVerifyFailReason error) {
        if (cancelled) return;

        // TFA 검증 결과에 따라 등록 여부 설정
        if (setRegisterFlag(success)) {
            // TFA 검증 성공 여부 설정
            succeeded = (result == RpType.TwoFAResult.TWOFA_RESULT_OK);

            // Here a null reason keeps the earlier disconnected message instead of throwing.
            if (error != null) {
                // 사유의 순서값에 따라 결과 메시지 설정
                switch (error.ordinal()) {
                    case 0:
                        // TFA 검증 완료
                        resultMessage = App.instance.getString(R.string.RS_DONE);
                        break;
                    case 1:
                        // TFA 검증 실패
                        resultMessage = App.instance.getString(R.string.RS_FAIL);
                        break;
                    case 2:
                        // TFA 기능 비활성화 상태
                        resultMessage = App.instance.getString(R.string.RS_TFA_DISABLED);
                        break;
                    case 3:
                        // TFA 등록이 안 되어 있음
                        resultMessage = App.instance.getString(R.string.RS_TFA_VERIFY_FAIL_NOT_REGISTERED_DEVICE);
                        break;
                    case 4:
                        // TFA 검증 대기 상태가 아님
                        resultMessage = App.instance.getString(R.string.RS_TFA_VERIFY_FAIL_NOT_WAIT_FOR_VERIFICATION);
                        break;
                    case 5:
                        // TFA 기능을 지원하지 않음
                        setVerifyFlag(false);
                        resultMessage = App.instance.getString(R.string.RS_TFA_FAIL_NOT_SUPPORT);
                        break;
                    default:
                        break;
                }
            }
        }

        // 접속 종료
        RjAdmin.getInstance().disconnect(handle);
    }

    public final boolean setVerifyFlag(boolean flag) {
        final DeviceEntry deviceEntry = DeviceRepository.INSTANCE.findByPrimaryKey(deviceIndex);
        if (DeviceRepository.INSTANCE.isNewDevice(deviceEntry)) {
            return false;
        }

        if (deviceEntry.supportTwoFactorAuth != flag) {
            deviceEntry.supportTwoFactorAuth = flag;
            DeviceRepository.INSTANCE.saveDevices();
            dirty = true;
        }
        return true;
    }

    /**
     * Admin 접속 종료 시 호출
     * TFA 등록/검증 요청 후 접속 종료 시 호출된다.
     * @param handle 디바이스 핸들
     * @param reason 종료 사유
     */
    @Override
    public void onDisconnectedAdmin(final int handle, final int reason) {
        // The result is delivered only from the disconnect callback, so a session that never
        // disconnects never reports.
        if (requestType == TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION) {
            // TFA 등록 결과 콜백
            if (callback != null)
                callback.onRegistrationDone(deviceIndex, succeeded, dirty, resultMessage);
        } else if (requestType == TfaRequestType.TFA_REQUEST_TYPE_VERIFICATION) {
            // TFA 검증 결과 콜백
            if (callback != null)
                callback.onVerificationDone(deviceIndex, succeeded, dirty, resultMessage);
        }
    }

    /**
     * TFA 검증 요청
     * @param deviceIndex 디바이스 인덱스
     * @param callback TFA 검증 결과 콜백
     */
    public final void startVerification(TfaResultCallback callback, int deviceIndex) {
        // The type and callback must be set before connecting, because connect can call back
        // synchronously on its early-exit path.
        requestType = TfaRequestType.TFA_REQUEST_TYPE_VERIFICATION;
        this.callback = callback;
        connect(deviceIndex);
    }
}
