/*
 * Stand-in for the LotusCard driver SDK's ID-card record (not served by any registry): the text
 * fields as UTF-16LE bytes and the photo as JPEG.
 */
package cc.lotuscard;

/**
 * Holds one card as fixed-size byte arrays; copyTo, which the stub driver's wireless read uses,
 * copies each text field whole and the photo only up to unTwoIdPhotoJpegLength.
 */
public class TwoIdInfoParam {

    public byte[] arrTwoIdName = new byte[30];
    public byte[] arrTwoIdSex = new byte[2];
    public byte[] arrTwoIdNation = new byte[4];
    public byte[] arrTwoIdBirthday = new byte[16];
    public byte[] arrTwoIdAddress = new byte[70];
    public byte[] arrTwoIdNo = new byte[36];
    public byte[] arrTwoIdSignedDepartment = new byte[30];
    public byte[] arrTwoIdValidityPeriodBegin = new byte[16];
    public byte[] arrTwoIdValidityPeriodEnd = new byte[16];
    public byte[] arrTwoIdPhotoJpeg = new byte[40960];
    public int unTwoIdPhotoJpegLength;

    void copyTo(TwoIdInfoParam target) {
        System.arraycopy(arrTwoIdName, 0, target.arrTwoIdName, 0, arrTwoIdName.length);
        System.arraycopy(arrTwoIdSex, 0, target.arrTwoIdSex, 0, arrTwoIdSex.length);
        System.arraycopy(arrTwoIdNation, 0, target.arrTwoIdNation, 0, arrTwoIdNation.length);
        System.arraycopy(arrTwoIdBirthday, 0, target.arrTwoIdBirthday, 0, arrTwoIdBirthday.length);
        System.arraycopy(arrTwoIdAddress, 0, target.arrTwoIdAddress, 0, arrTwoIdAddress.length);
        System.arraycopy(arrTwoIdNo, 0, target.arrTwoIdNo, 0, arrTwoIdNo.length);
        System.arraycopy(arrTwoIdSignedDepartment, 0, target.arrTwoIdSignedDepartment, 0,
                arrTwoIdSignedDepartment.length);
        System.arraycopy(arrTwoIdValidityPeriodBegin, 0, target.arrTwoIdValidityPeriodBegin, 0,
                arrTwoIdValidityPeriodBegin.length);
        System.arraycopy(arrTwoIdValidityPeriodEnd, 0, target.arrTwoIdValidityPeriodEnd, 0,
                arrTwoIdValidityPeriodEnd.length);
        System.arraycopy(arrTwoIdPhotoJpeg, 0, target.arrTwoIdPhotoJpeg, 0, unTwoIdPhotoJpegLength);
        target.unTwoIdPhotoJpegLength = unTwoIdPhotoJpegLength;
    }
}
