/*
 * Turns prefetch request data into a load request type when constructed. On applyTo, it queues a
 * task on the AWT event queue that resolves a viewer for that type, loads it, and then tells the
 * session that the viewer changed.
 */
package MelvaVo;

import SoldeRo.View.LoadRequestType;

import java.awt.EventQueue;

/**
 * Loader for patient search view.
 */
public final class PatientSearchLoadListener implements ConfigApplier {
    private final LoadRequestType loadRequestType;

    public PatientSearchLoadListener(ArgumentParser prefetchRequestData) {
        loadRequestType = LoadRequestResolver.toLoadRequestType(prefetchRequestData);
    }

    public final void applyTo(ViewerSession session) {
        RequestTypeResolver loader = LoadRequestResolver.createLoader(session);
        // invokeLater runs the task later on the event dispatch thread, so applyTo returns before
        // anything has loaded.
        EventQueue.invokeLater(createLoadTask(loader, loadRequestType));
    }

    private static Runnable createLoadTask(final RequestTypeResolver loader, final LoadRequestType loadRequestType) {
        return new Runnable() {
            public final void run() {
                ViewerWindow viewerFrame = loader.resolve(loadRequestType);
                // the session field is read as declared on BaseViewer
                BaseViewerFrame baseViewer = viewerFrame;
                viewerFrame.load();
                baseViewer.session.notifyViewerChanged();
            }
        };
    }
}
