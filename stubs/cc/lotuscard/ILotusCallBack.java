/*
 * Stand-in for the LotusCard driver SDK's callback interface (not served by any registry): the
 * driver hands its card exchanges (length-prefixed frames) and its 64-byte USB transfers to it.
 */
package cc.lotuscard;

public interface ILotusCallBack {

    boolean callBackExtendIdDeviceProcess(Object objUser, byte[] arrBuffer);

    boolean callBackReadWriteProcess(long nDeviceHandle, boolean bRead, byte[] arrBuffer);
}
