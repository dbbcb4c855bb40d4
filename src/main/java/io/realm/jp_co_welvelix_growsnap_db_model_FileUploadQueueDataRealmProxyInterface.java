/*
 * Getter and setter pairs Realm uses to persist one entry of a file upload queue, covering its
 * file, path, key, owner and processing state.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_FileUploadQueueDataRealmProxyInterface {
    public int realmGet$fileType();
    /**
     * The queue date is a raw long rather than a Date, so any conversion to calendar time is left
     * to callers.
     */
    public long realmGet$fileUploadQueueDate();
    public String realmGet$filename();
    public String realmGet$key();
    public String realmGet$path();
    public int realmGet$preProcessType();
    public int realmGet$processing();
    /**
     * A primitive int counter, so it can never be null.
     */
    public int realmGet$tryCount();
    public String realmGet$userId();
    public void realmSet$fileType(int value);
    public void realmSet$fileUploadQueueDate(long value);
    public void realmSet$filename(String value);
    public void realmSet$key(String value);
    public void realmSet$path(String value);
    public void realmSet$preProcessType(int value);
    public void realmSet$processing(int value);
    public void realmSet$tryCount(int value);
    public void realmSet$userId(String value);
}
