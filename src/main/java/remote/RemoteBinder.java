/*
 * Base Binder that registers itself as the local IInterface under a given descriptor. It routes
 * incoming transactions to dispatch, which subclasses override and which reports unhandled codes
 * by returning false.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteBinder extends Binder implements IInterface {
    public final int kind;

    public RemoteBinder(String iface) {
        // This constructor always sets kind to 1, so onTransact takes the descriptor-checking
        // branch.
        this.kind = 1;
        attachInterface(this, iface);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean dispatch(int msg, Parcel req, Parcel reply) {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel req, Parcel reply, int flags) throws RemoteException {
        switch (this.kind) {
            case 1:
                // Codes above the user range go to Binder first; user codes must carry our descriptor.
                if (code > 0x00FFFFFF) {
                    if (super.onTransact(code, req, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException when the caller's descriptor
                    // differs, so dispatch never sees mismatched calls.
                    req.enforceInterface(getInterfaceDescriptor());
                }
                return dispatch(code, req, reply);
            default:
                return super.onTransact(code, req, reply, flags);
        }
    }
}
