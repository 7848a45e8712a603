/*
 * Host stand-in for the part of the Android host that runs a tab's activity inside its
 * TabActivity: the real LocalActivityManager cannot start a child under Robolectric, so this
 * shadow builds each child with Robolectric, makes the tabs its parent and hands back its window.
 */
package com.calrevan.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerHost {
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private final Set<String> resumed = new HashSet<>();
	private String currentId;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (currentId != null && !currentId.equals(id)) {
			pause(currentId);
		}
		// A child that already has this id is reused, whatever the new intent is; the real manager
		// can start it again when the intent differs.
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
					parent.getClassLoader()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(type, intent).create();
			ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
			shadowOf(child.get()).setParent(parent);
			child.start().postCreate(null);
			children.put(id, child);
		}
		currentId = id;
		resume(id);
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	/**
	 * This stub ignores any saved state, and saveInstanceState gives null, while the real manager
	 * saves and restores its children's state.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null) {
			resume(currentId);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null) {
			pause(currentId);
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (String id : children.keySet()) {
			pause(id);
			children.get(id).stop().destroy();
		}
		children.clear();
		currentId = null;
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	private void resume(String id) {
		if (resumed.add(id)) {
			children.get(id).resume();
		}
	}

	private void pause(String id) {
		if (resumed.remove(id)) {
			children.get(id).pause();
		}
	}
}
