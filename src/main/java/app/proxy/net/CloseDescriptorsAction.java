/*
 * Packages a TunnelController and two pipe descriptors as a no-argument Kotlin Function0. Invoking
 * it later closes both descriptors through the controller.
 */
package app.proxy.net;

import android.os.ParcelFileDescriptor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CloseDescriptorsAction extends Lambda implements Function0 {
    public final ParcelFileDescriptor $inputPipe;
    public final ParcelFileDescriptor $outputPipe;
    public final TunnelController this$0;

    public CloseDescriptorsAction(TunnelController tunnelController, ParcelFileDescriptor inputPipe, ParcelFileDescriptor outputPipe) {
        super(0);
        this$0 = tunnelController;
        $inputPipe = inputPipe;
        $outputPipe = outputPipe;
    }

    @Override
    public Object invoke() {
        // Closing is delegated to the controller. The method returns Unit.INSTANCE because a
        // Kotlin Function0 must return a value.
        this$0.closeDescriptors($inputPipe, $outputPipe);
        return Unit.INSTANCE;
    }
}
