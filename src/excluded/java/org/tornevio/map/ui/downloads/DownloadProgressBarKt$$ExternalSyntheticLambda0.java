/*
 * Closure that re-runs the download progress bar composable with its captured progress, total and
 * change flags each time it is invoked with a composer.
 */
package org.tornevio.map.ui.downloads;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.CharsKt;

public final class DownloadProgressBarKt$$ExternalSyntheticLambda0 implements Function2 {
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ long $progress;
    public final /* synthetic */ Long $total;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ComposerImpl composerImpl = (ComposerImpl) obj;
        ((Integer) obj2).intValue();
        // The second argument is only unboxed and otherwise ignored; the stored flags get their
        // low bit set and pass through updateChangedFlags before the call.
        CharsKt.DownloadProgressBar(this.$progress, this.$total, composerImpl, AnchoredGroupPath.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }

    public /* synthetic */ DownloadProgressBarKt$$ExternalSyntheticLambda0(long j, Long l, int i) {
        this.$progress = j;
        this.$total = l;
        this.$$changed = i;
    }
}
