package app.tfa;

/**
 * TFA 사이트 아이템
 */
public final class TfaSiteItem {
    /**
     * TFA 상태
     * TFA_STATUS_NOT_REGISTERED : 등록 안함
     * TFA_STATUS_REGISTERED : 등록 함
     */
    public enum TfaStatus { TFA_STATUS_NOT_REGISTERED, TFA_STATUS_REGISTERED }

    public final int id;
    public final String name;
    /**
     * This field is mutable while id and name are final, so the status can change without
     * replacing the item.
     */
    public TfaStatus status;

    public TfaSiteItem(int id, String name, TfaStatus status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
