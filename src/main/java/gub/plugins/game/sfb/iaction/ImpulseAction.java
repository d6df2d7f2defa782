package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A structured activity order: it supplies its own editor in the activity decision dialog and
 * writes the order text from it. The definitions list the actions and the impulse segment each
 * belongs to.
 */
public abstract class ImpulseAction implements Serializable {
	static final long serialVersionUID = 4471902516340781862L;

	/** The "no action" entry of the action list. */
	public static final Definition emptyDef = new Definition(null, "", null);

	static final List definitions = new ArrayList();

	static {
		// Each action needs an entry here with its exact class, since isSame compares classes.
		definitions.add(new Definition("6A4.02", "Change Speed", ChangeSpeedAction.class) {
			public ImpulseAction createImpulseAction() {
				return new ChangeSpeedAction(new ArrayList());
			}
		});
	}

	/** The definitions of the actions that belong to the given segment. */
	public static List getImpulseActions(String segment) {
		List list = new ArrayList();
		for (int i = 0; i < definitions.size(); i++) {
			Definition def = (Definition) definitions.get(i);
			// The segment must match exactly, for example "6A4.02".
			if (def.segment.equals(segment)) {
				list.add(def);
			}
		}
		return list;
	}

	public static List getAllImpulseActions() {
		// A copy, so callers cannot change the list of definitions.
		return new ArrayList(definitions);
	}

	/** The editor of this action. */
	public abstract JComponent getUI(SFBGameBoardController gc);

	/** False, after telling the user why, when the editor does not hold a valid order. */
	public abstract boolean validate(SFBGameBoardController gc, JComponent comp);

	/** The order text of this action. */
	public abstract String save(SFBGameBoardController gc, JComponent comp);

	public static class Definition {
		String segment;
		String description;
		Class actionClass;

		Definition(String segment, String description, Class actionClass) {
			this.segment = segment;
			this.description = description;
			this.actionClass = actionClass;
		}

		public ImpulseAction createImpulseAction() {
			// Returns null here; each entry overrides it.
			return null;
		}

		public String getDescription() {
			return description;
		}

		public boolean isEmpty() {
			return actionClass == null;
		}

		/** True when the action was made from this definition; the empty entry matches null. */
		public boolean isSame(ImpulseAction action) {
			if (action == null) {
				return isEmpty();
			}
			// Exact class only; a subclass of the action does not match.
			return action.getClass() == actionClass;
		}

		public String toString() {
			return description;
		}
	}
}
