package cc.lotuscard;

/**
 * Progress of one ID-card read: start, then the card or a failure text.
 */
public interface IIdCardCallback {

    void start();

    void handle(IdCardBean idCardBean);

    void onFailure(String msg);
}
