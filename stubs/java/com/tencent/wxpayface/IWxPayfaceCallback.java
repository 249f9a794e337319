// Stand-in for the face-pay device SDK (com.tencent.wxpayface.IWxPayfaceCallback), which is
// not served: the answer of the device's face-pay service to one call.
package com.tencent.wxpayface;

import android.os.RemoteException;

import java.util.Map;

public abstract class IWxPayfaceCallback {

    public abstract void response(Map info) throws RemoteException;
}
