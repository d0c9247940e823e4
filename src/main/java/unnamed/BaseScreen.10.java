package unnamed;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Abstract base canvas of the game: language list, stored data, sound playback,
 * key state flags and dialogs.
 */
public abstract class BaseScreen extends javax.microedition.lcdui.game.GameCanvas implements unnamed.ScreenListener, Runnable {

	// ===== Static Fields =====
	public static final unnamed.Screen[] screens;
	/** Number of loaded languages (1 if the language list could not be read). */
	private static int langCount;
	public static String infoBarText;
	public static boolean isDragging;
	/** Current viewport X scroll offset. */
	public static int viewOffX;
	/** Current viewport Y scroll offset. */
	public static int viewOffY;
	public static int[] sharedValues;
	public static unnamed.Screen itemPanel;
	public static unnamed.Screen overlayScreen;
	public static boolean flashing;
	public static boolean gameRestarted;
	public static boolean showTutorial;
	public static int selectedAction;
	public static int frameCounter;

	// ===== Instance Fields =====
	/** Set once stored data has been loaded. */
	private boolean needStart;
	/** Queued text entries: wrapped lines followed by their int pair. */
	private Vector textQueue;
	/** Lock guarding the key state arrays. */
	private Object flagsLock;
	private int splashTimer;
	/** Comma-separated language codes. */
	private String languageCodes;
	/** Concatenated language text file paths. */
	private String languageFiles;
	private int[] previousKeyStates;
	private int[] keyStates;
	private int stateValue;
	private int stateTimer;
	private int stateStep;
	private unnamed.Screen dialog;
	/** Content types of the sounds. */
	public String[] soundTypes;
	/** Raw sound data. */
	public byte[][] soundData;
	public javax.microedition.media.Player player;
	public unnamed.ScreenListener listener;
	public DialogHost dialogHost;
	public char[][] menuTexts;
	public boolean soundEnabled;
	public char[][] pageTexts;
	public Image licensorImage;
	public char[] labelText;
	public char[] titleText;
	public char[] bodyText;
	public char[] footerText;
	public unnamed.Screen primaryScreen;
	public unnamed.Screen secondaryScreen;
	/** Lock guarding the sound player. */
	public Object soundLock;
	public int activeDialogId;
	public int queuedDialogId;
	public int loopCount;
	public int currentSoundId;
	public int currentSoundPriority;

	/**
	 * Reads the language list: entries alternate between a language code and
	 * the name of its text file.
	 */
	public final void loadLanguages() {
		try {
			DataInputStream stream = unnamed.Screen.openResource("/langs.utf8");
			try {
				// Entries alternate code, file, code, file; with an odd count the last code gets
				// no file entry.
				boolean toggle = false;
				int loop = stream.readShort();
				for (int count = 0; count < loop; count++) {
					String rawLine = stream.readUTF();
					if (toggle) {
						languageFiles = languageFiles + "/text_" + rawLine + ".utf8";

						toggle = false;
					} else {
						languageCodes = languageCodes + rawLine + ',';
						langCount++;
						toggle = true;
					}
				}
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// Any read failure sets the count to 1, replacing codes counted before the failure.
			langCount = 1;
		}
	}

	/** Loads game state data from record "a". */
	public final void loadStateData() {
		byte[] recordData = loadRecord("a");
		if (recordData != null) {
			final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(recordData);
			final java.io.DataInputStream dis = new java.io.DataInputStream(bais);
			try {
				readData(dis);
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
		// Set even when the record is missing or reading fails part way, keeping whatever readData
		// applied before the exception.
		needStart = true;
	}

	/** Loads configuration data from record "b". */
	public final void loadConfigData() {
		byte[] recordData = loadRecord("b");
		if (recordData != null) {
			final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(recordData);
			final java.io.DataInputStream dis = new java.io.DataInputStream(bais);
			try {
				readState(dis);
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}

		needStart = true;
	}

	/**
	 * Plays a sound unless a sound of higher priority is still playing.
	 *
	 * @param soundId  the sound to play
	 * @param priority the priority of the sound
	 */
	public final void playSound(final int soundId, final int priority) {
		synchronized (soundLock) {
			// 400 is Player.STARTED
			if (player == null || player.getState() != 400 || priority >= currentSoundPriority) {
				if (soundEnabled && isNonNegative(soundId)) {
					try {
						// Any existing player is closed first, so the following null check always
						// passes and every call builds a fresh player from soundData.
						if (player != null) {
							player.deallocate();
							player.close();
							player = null;
						}
						if (player == null) {
							player = javax.microedition.media.Manager
									.createPlayer(new java.io.ByteArrayInputStream(soundData[soundId]), soundTypes[soundId]);
							player.realize();
							((javax.microedition.media.control.VolumeControl) ((javax.microedition.media.Controllable) player)
									.getControl("VolumeControl")).setLevel(40);
						}
						player.setLoopCount(loopCount);
						player.start();
						// The loop count applies to this one start only; later calls loop once
						// unless loopCount is set again before them.
						loopCount = 1;
						// On an exception these are not updated, so currentSoundId keeps naming
						// the previous sound.
						currentSoundId = soundId;
						currentSoundPriority = priority;
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Stops the current sound if it matches the given sound id.
	 *
	 * @param soundId the sound to stop
	 */
	public final void stopSound(final int soundId) {
		synchronized (soundLock) {
			// Only the sound recorded as current is stopped; any other id leaves the player
			// untouched.
			if (isNonNegative(soundId) && soundId == currentSoundId) {
				if (player != null) {
					// Each release step has its own try so a failure in stop or deallocate still
					// lets the later steps run and player end up null.
					try {
						player.stop();
					} catch (Exception e) {
					}
					try {
						player.deallocate();
					} catch (Exception e) {
					}
					try {
						player.close();
					} catch (Exception e) {
					}
					player = null;
					System.gc();
					try {
						Thread.yield();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/** Sets bit 2 on every key state that has bit 4 or bit 1 set. */
	public final void markFlagsDirty() {
		synchronized (flagsLock) {
			// Only the first 23 key states are checked.
			for (int i = 0; i < 23; i++) {
				if ((keyStates[i] & 4) != 0 || (keyStates[i] & 1) != 0) {
					keyStates[i] |= 2;
				}
			}
		}
	}

	/**
	 * Copies the key states, then clears states 7 and 3 and sets bit 4 on the
	 * other non-zero ones.
	 */
	public final void snapshotFlags() {
		synchronized (flagsLock) {
			// The copy is taken before the loop changes keyStates, so previousKeyStates holds the
			// values as they were before this snapshot.
			System.arraycopy(keyStates, 0, previousKeyStates, 0, 23);
			for (int i = 0; i < 23; i++) {
				// Values 3 and 7 both have bits 1 and 2 set, so such a key is reset to 0; any
				// other non-zero value gains bit 4, e.g. 1 becomes 5 and 2 becomes 6.
				if (keyStates[i] == 7 || keyStates[i] == 3) {
					keyStates[i] = 0;
				} else if (keyStates[i] != 0) {
					keyStates[i] |= 4;
				}
			}
		}
	}

	/**
	 * Creates the dialog screen with the given text and items. An item id of -3
	 * clears that item.
	 */
	public final void buildDialog(final int textWidth, final int minValue, final char[] text, final int primaryId,
			final int secondaryId, final Object primaryItem, final Object secondaryItem) {
		dialog = new unnamed.Screen(false, false, false, false);
		dialog.setMinValue(minValue);
		char[][] temp;
		if (text == null) {
			temp = null;
		} else {
			temp = wrapText(text, null, minValue, textWidth, true);
		}
		dialog.setTexts(temp);
		// An id of -3 clears the item and stores -2 as its id.
		if (primaryId != -3) {
			dialog.setPrimaryItem(primaryItem, primaryId);
		} else {
			dialog.setPrimaryItem(null, -2);
		}
		if (secondaryId != -3) {
			dialog.setSecondaryItem(secondaryItem, secondaryId);
		} else {
			dialog.setSecondaryItem(null, -2);
		}
		dialog.setNext(-1);
		dialog.setLimit(-1);
		dialog.resetCursor();
		dialog.setItem7(null);

	}

	/**
	 * Wraps a text for the dialog and queues it together with two int values.
	 */
	public final void queueTextEntry(final int textWidth, final int insertIdx, final char[] field, char[][] lines,
			final int value) {
		if (lines == null) {
			lines = null;
		}
		final char[][] wrapped;
		final int index;
		// dialog must already exist, as built by buildDialog, since its min value sets the wrap.
		wrapped = wrapText(field, lines, dialog.getMinValue(), textWidth, false);
		if (textQueue == null) {
			textQueue = new Vector(2);
		}
		textQueue.addElement(wrapped);
		index = insertIdx;
		// Entries are always added in pairs: the wrapped lines, then an int pair of insertIdx and
		// value.
		textQueue.addElement(new int[] { index, value });
	}

	/**
	 * Shows the queued dialog if there is one; otherwise stores the label text
	 * and switches to state 61.
	 */
	public final void showLabeledText(final int id, final int index, final String label) {
		if (queuedDialogId == -1) {
			activeDialogId = -1;
			labelText = null;
			labelText = label == null ? null : label.toCharArray();
			setState(61);
			return;
		}
		// The queued dialog becomes active and the slot returns to -1, its empty value.
		activeDialogId = queuedDialogId;
		queuedDialogId = -1;

		dialogHost.showDialog(activeDialogId, "", null, listener);
	}

	/**
	 * Shows the given dialog, or queues it behind the active one.
	 */
	public final void gotoPage(final int dialogId) {
		if (activeDialogId == -1) {
			activeDialogId = dialogId;
			dialogHost.showDialog(dialogId, "", null, listener);
		} else {
			// Only one dialog can wait; a second call while one is active replaces the earlier
			// queued id.
			queuedDialogId = dialogId;
			dialogHost.showDialog(activeDialogId, "", null, listener);
		}
	}

	/**
	 * Loads the shared views and either the splash assets or, for mode 2, the
	 * licensor image.
	 *
	 * @return always true
	 */
	public final boolean loadScreenAssets(final int mode) {
		// Both views are created once and kept; garbage is collected after each large load.
		if (ViewCache.first == null) {
			ViewCache.first = unnamed.Screen.createView(2);
			Memory.collectGarbage();
		}
		if (ViewCache.second == null) {
			ViewCache.second = unnamed.Screen.createView(8);
			Memory.collectGarbage();
		}
		if (mode != 2) {
			pageTexts = loadTextPage(1);
			// The splash image is loaded only when no back image is available from loadImage.
			if (loadImage() == null) {
				setBackImage(unnamed.Screen.loadImage("/splash.png"));
				Memory.collectGarbage();
			}
		} else {
			licensorImage = unnamed.Screen.loadImage("/licensor.png");
			Memory.collectGarbage();
			splashTimer = 10;
		}
		selectedAction = -1;
		return true;
	}

	public abstract Object createSessionData();

	public abstract Object createOptionsData();

	public abstract Object createLevelData();

	public abstract Object createMenuData();

	public abstract Object createSaveData();

	public abstract Object createHighScoreData();

	public abstract Object createInputData();

	public abstract Object createAudioData();

	public abstract Object createGraphicsData();

	public abstract Object createNetworkData();

	public abstract Object createProfileData();

	public abstract Object createSettingsData();
}
