package com.dravilix.globalcall.util;

import java.util.List;

/** Receives the list a loader has read, on the main thread. */
public interface GetContactInfoListener {
	void onGetContactInfoListener(List<CallInfoAttributes> infos);
}
