/*
 * Holds one shared task-manager window, the controller that serves its requests, and an optional
 * refresh timer, all as static state. initialize must run before showWindow or getFrame, which
 * throw IllegalStateException until then. Later calls to initialize do nothing, and when no
 * data-directory config exists the frame stays null.
 */
package MelvaVo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.WindowConstants;

public final class TaskManagerFacade {
	private static QueueManagerFrame frame;
	private static SeriesMonitor refreshTimer;
	private static TaskManagerController taskController;

	public static void showWindow() {
		getFrame().setVisible(true);
	}

	public static QueueManagerFrame getFrame() {
		if (frame == null) {
			throw new IllegalStateException("ViewerTaskManager has not yet been initialized.");
		}
		return frame;
	}

	public static boolean isEnabled() {
		return DataDirConfig.configExists();
	}

	public static void initialize(final ModalityToolConfig config) {
		if (frame != null) {
			return;
		}
		if (!isEnabled()) {
			return;
		}

		final RequestRegistry requests;
		requests = new RequestRegistry();

		frame = new QueueManagerFrame(requests);
		frame.pack();
		// Applied after pack so that the saved bounds override the packed size.
		config.restoreBounds(frame);

		// Without this flag no timer is created, and getRefreshTimer then returns null.
		if (ViewerDataModel.getInstance().enabled) {
			refreshTimer = new SeriesMonitor(requests);
			// The timer runs only while the window is visible.
			frame.addComponentListener(new ComponentAdapter() {
				public final void componentHidden(final ComponentEvent e) {
					getRefreshTimer().stop();
				}
				public final void componentShown(final ComponentEvent e) {
					getRefreshTimer().start();
				}
			});
		}

		taskController = new TaskManagerController(requests);
		taskController.start();

		frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		frame.setIconImage(IconLoader.load("task-manager-window-icon.png").getImage());

		// Every move or resize saves the bounds right away, so the config always holds the latest
		// window position and size.
		frame.addComponentListener(new ComponentAdapter() {
			public final void componentMoved(final ComponentEvent e) {
				onBoundsChanged(e);
			}
			public final void componentResized(final ComponentEvent e) {
				onBoundsChanged(e);
			}

			private void onBoundsChanged(final ComponentEvent e) {
				config.saveBounds((QueueManagerFrame) e.getSource());
			}
		});
	}

	public static SeriesMonitor getRefreshTimer() {
		return refreshTimer;
	}
}
