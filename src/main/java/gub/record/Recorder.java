package gub.record;

import gub.GameController;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;

import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pd.pfranz.util.StreamUtil;

/**
 * Records the game events (piece, board, log and game plugin events, local
 * or received) of a game controller, saves and loads the recording and
 * plays it back through the controller as if the events came from the net.
 *
 * A record is a String whose first character gives its kind: 'S' a saved
 * game state (GameController.saveGame), 'E' an event streamed with
 * StreamUtil, 'M' a mark with its name. A recording file is a Vector of these
 * strings, streamed gzipped with StreamUtil; an old recording file is a
 * Vector of streamed events alone, stored the same way.
 */
public class Recorder implements PieceListener, BoardListener, LogEntryListener, GamePluginListener {
	static final char STATE = 'S', EVENT = 'E', MARK = 'M';

	GameController gc;
	Vector records = new Vector();
	int position;
	boolean recording;

	public Recorder(GameController gc) {
		this.gc = gc;
		gc.addPieceListener(this);
		gc.addBoardListener(this);
		gc.addLogEntryListener(this);
		gc.addGamePluginListener(this);
	}

	public void disconnect() {
		gc.removePieceListener(this);
		gc.removeBoardListener(this);
		gc.removeLogEntryListener(this);
		gc.removeGamePluginListener(this);
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isRecording() {
		return recording;
	}

	public int numOfRecords() {
		return records.size();
	}

	public int currentPosition() {
		return position;
	}

	/**
	 * Records the whole game as it stands, the start of what follows.
	 */
	public void saveState() {
		records.addElement(STATE + gc.saveGame());
	}

	/**
	 * Marks the end of the recording while recording, else the playback position.
	 */
	public void addMark(String name) {
		// While recording, the mark goes after the last record. Otherwise it is inserted at the
		// playback position and the position moves past it, so the next playback does not stop on
		// it.
		if (recording)
			records.addElement(MARK + name);
		else
			records.insertElementAt(MARK + name, position++);
	}

	public void pieceEvent(PieceEvent e) {
		record(e);
	}

	public void boardEvent(BoardEvent e) {
		record(e);
	}

	public void logEntryEvent(LogEntryEvent e) {
		record(e);
	}

	public void pluginEvent(GamePluginEvent e) {
		record(e);
	}

	protected void record(BaseGUBEvent e) {
		// Events played back come through these listeners too; skipping them keeps a replay from
		// being recorded a second time.
		if (!recording || gc.isPlayingBack())
			return;
		// streamed now, so later changes to the event's values are not recorded
		String str = StreamUtil.streamObjectToString(e);
		if (str != null)
			records.addElement(EVENT + str);
	}

	/**
	 * Plays the next record.
	 */
	public void step() {
		playback(null, 1);
	}

	/**
	 * Plays the rest of the recording.
	 */
	public void playback() {
		playback(null, -1);
	}

	/**
	 * Plays up to and including the next mark of this name.
	 */
	public void playback(String mark) {
		playback(mark, -1);
	}

	/**
	 * count -1 never reaches 0, so only the end of the recording or the matching mark stops;
	 * step's count of 1 plays exactly one record, even if that record is a mark.
	 */
	protected void playback(String mark, int count) {
		gc.setPlayingBack(true);
		try {
			while (count != 0 && position < records.size()) {
				// position moves before the record is played, so a record that fails to load is
				// not retried on the next call.
				String rec = (String) records.elementAt(position++);
				count--;
				if (rec.charAt(0) == STATE)
					gc.loadGame(rec.substring(1));
				else if (rec.charAt(0) == EVENT)
					gc.processMessage(StreamUtil.streamStringToObject(rec.substring(1)));
				else if (rec.substring(1).equals(mark))
					break;
			}
		} catch (LoadFailedException e) {
			// A failed load ends this playback only; the recording and the position stay usable.
			e.printStackTrace();
		} finally {
			// after the work that the played events queued on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					gc.setPlayingBack(false);
				}
			});
		}
	}

	public void save(String file) throws SaveFailedException {
		try {
			StreamUtil.streamObjectToFile(records, file, true);
		} catch (IOException e) {
			throw new SaveFailedException("Saving the recording to " + file + " failed.", e);
		}
	}

	public void load(String file) throws LoadFailedException {
		// Replaces the whole recording; playback starts again at the first record.
		records = readRecords(file);
		position = 0;
	}

	public void loadOld(String file) throws LoadFailedException {
		Vector events = readRecords(file);
		records = new Vector();
		// Old files hold the streamed events alone, so each gets the event prefix to match the
		// current record format.
		for (int i = 0; i < events.size(); i++)
			records.addElement(EVENT + (String) events.elementAt(i));
		position = 0;
	}

	protected Vector readRecords(String file) throws LoadFailedException {
		try {
			return (Vector) StreamUtil.streamFileToObject(file, true);
		} catch (IOException e) {
			throw new LoadFailedException(file, e);
		}
	}
}
