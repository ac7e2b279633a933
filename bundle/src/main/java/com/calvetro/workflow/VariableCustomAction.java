package com.calvetro.workflow;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;

import com.calvetro.workflow.variables.JobVariable;

/**
 * An action shown next to a variable's field (a button with a label). Running it calls the
 * callback's @Execute method through E4 injection when it has one (the JobVariable is in the
 * context), otherwise its {@link CustomActionCallback#call(JobVariable)}.
 */
public class VariableCustomAction {

	/** Kind of action: a push button next to the field. */
	public static final int Button = 0;

	/** What the action does; var is the variable the action is attached to. */
	public interface CustomActionCallback {
		void call(JobVariable var);
	}

	private final String label;
	private final int kind;
	private final CustomActionCallback callback;

	public VariableCustomAction(String label, int kind, CustomActionCallback callback) {
		this.label = label;
		this.kind = kind;
		this.callback = callback;
	}

	public String getLabel() {
		return label;
	}

	public int getKind() {
		return kind;
	}

	public CustomActionCallback getCallback() {
		return callback;
	}

	/**
	 * Runs the action for var. With a context, an @Execute method of the callback is invoked with
	 * injection (var under JobVariable.class); without one, or when the callback has none,
	 * call(var) runs.
	 */
	public void run(JobVariable var, IEclipseContext context) {
		if (context != null && hasExecuteMethod()) {
			IEclipseContext child = context.createChild("VariableCustomAction");
			try {
				child.set(JobVariable.class, var);
				ContextInjectionFactory.invoke(callback, Execute.class, child);
				return;
			} catch (InjectionException e) {
				e.printStackTrace();
			} finally {
				child.dispose();
			}
		}
		callback.call(var);
	}

	private boolean hasExecuteMethod() {
		for (java.lang.reflect.Method m : callback.getClass().getMethods()) {
			if (m.isAnnotationPresent(Execute.class)) {
				return true;
			}
		}
		return false;
	}
}
