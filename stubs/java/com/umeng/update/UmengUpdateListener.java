// Stand-in for the Umeng Update SDK's UmengUpdateListener, written for this project.
package com.umeng.update;

public interface UmengUpdateListener {
	// updateStatus: 0 = an update is available, 1 = no update
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
