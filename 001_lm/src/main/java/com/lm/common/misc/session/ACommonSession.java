/*
 * Keeps an undo/redo history as a list of record snapshots whose list index equals their revision
 * number, with revision 0 as the original. currentRevision marks the snapshot in use and
 * highestRevision the last one, and undo and redo only move that marker. addRevision clones the
 * current snapshot into a new top revision, first dropping any redo branch and the oldest
 * non-original revisions beyond globalHighestRevision. Every removal goes through removeRevision,
 * which renumbers the records that remain and sets both markers to the last index.
 */
package com.lm.common.misc.session;

import java.util.ArrayList;

public abstract class ACommonSession {

	protected int highestRevision = -1;

	protected int currentRevision = -1;

	/**
	 * Highest revision number kept, so the list holds at most this many revisions after the
	 * original.
	 */
	protected int globalHighestRevision;

	protected ArrayList<ACommonSessionRecord> objects;

	public ACommonSession(int globalHighestRevision) {

		this.globalHighestRevision = globalHighestRevision;

		objects = new ArrayList<ACommonSessionRecord>();

		clearSession();

	}

	public void clearSession() {

		objects.clear();

		assignLastRevision();

	}

	public void assignLastRevision() {

		if (objects != null && objects.size() > 0) {

			currentRevision = objects.size() - 1;

		} else {

			currentRevision = -1;

		}

		highestRevision = currentRevision;

	}

	public int getCurrentRevsion() {

		return currentRevision;

	}

	public int getHighestRevision() {

		return highestRevision;

	}

	public ACommonSessionRecord getCurrentObject() {

		if (currentRevision > -1) {

			return objects.get(currentRevision);

		}

		return null;

	}

	public boolean undoRevision() {

		if (currentRevision == 0) {

			return false;

		}

		currentRevision--;

		return remainsUndo();

	}

	public boolean redoRevision() {

		if (currentRevision == highestRevision) {

			return false;

		}

		currentRevision++;

		return remainsRedo();

	}

	public boolean remainsUndo() {

		if (currentRevision > 0) {

			return true;

		}

		return false;

	}

	public boolean remainsRedo() {

		if (currentRevision < highestRevision) {

			return true;

		}

		return false;

	}

	/**
	 * Needs at least one record in objects, since it clones the one at currentRevision.
	 */
	public void addRevision(int flag) {

		if (currentRevision != highestRevision) {

			removeRevision(currentRevision + 1, highestRevision);

		}

		// if object's revision larger than the max, remove some revisions to

		// follow the max setting

		if (currentRevision + 1 > globalHighestRevision) {

			// Example: cap 5 and current 5 give removeRevision(1, 1), which drops revision 1 and
			// sets current to 4, so the new clone becomes revision 5 again and index 0 is kept.
			removeRevision(1, (currentRevision + 1 - globalHighestRevision));

		}

		ACommonSessionRecord currentObject = (objects.get(currentRevision++));

		ACommonSessionRecord newObject = currentObject.clone();

		newObject.setRevision(currentRevision);

		newObject.setFlag(flag);

		highestRevision = currentRevision;

		objects.add(newObject);

	}

	public void saveRevision() {

		// Discards the redo branch above the current revision before saving.
		if (currentRevision != highestRevision) {

			removeRevision(currentRevision + 1, highestRevision);

		}

		// Keeps only the current snapshot, which becomes revision 0; at current 0 the range is
		// empty and nothing is removed.
		removeRevision(0, currentRevision - 1);

	}

	public void resetToOriginal() {

		removeRevision(1, highestRevision);

	}

	/**
	 * Deletes from the top down so lower indexes stay valid while removing; the inclusive range is
	 * empty when from exceeds to.
	 */
	private void removeRevision(int fromRevision, int toRevision) {

		for (int i = toRevision; i >= fromRevision; i--) {

			objects.remove(i);

		}

		// adjust all subsequent revision numbers; in case there are holes in

		// them

		for (int i = 0; i < objects.size(); i++) {

			objects.get(i).setRevision(i);

		}

		// update the max value

		currentRevision = objects.size() - 1;

		highestRevision = currentRevision;

	}

	public int removeLastRevision() {

		// if not at the original position,remove the last revision

		if (currentRevision != 0) {

			// Drops the current revision and every one above it, so current falls back by one.
			removeRevision(getCurrentRevsion(), getHighestRevision());

		}

		return currentRevision;

	}

	public boolean isDirty() {

		if (currentRevision > 0) {

			return true;

		}

		return false;

	}

	protected ACommonSessionRecord getFromRevision(int revision) {

		return objects.get(revision);

	}

}
