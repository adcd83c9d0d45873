/*
 * Builds a fixed list of three sample entries in memory, with no network or file access;
 * JsonParser returns this list in place of parsing input. Two authors and two recommendations are
 * created first, and only the third entry gets the recommendations and a like count of 2.
 */
package com.ibm.lconn.statusupdates.opensocial.model;

import java.util.ArrayList;

public class HardCodedSampleModel {

	public ArrayList generateHardCodedData() {
		ArrayList eList = new ArrayList();
		Author a1 = new Author(true);
		a1.setName("Sample User");

		Author a2 = new Author(true);
		a2.setName("DemoAccount2");

		eList.add(a1);
		eList.add(a2);

		Recommendation r1 = new Recommendation();
		r1.setAuthor(a1);

		Recommendation r2 = new Recommendation();
		r2.setAuthor(a2);

		ArrayList<Recommendation> recList = new ArrayList();
		recList.add(r1);
		recList.add(r2);

		// Only this list is returned, in the order e1, e2, e3. Author a1 is the same object in all
		// three entries, so a change made through one entry shows in all of them.
		ArrayList<Entry> listMain = new ArrayList<Entry>();

		Entry e1 = new Entry();

		e1.setAuthor(a1);
		e1.setTitle("testing status update");
		e1.setContent("testing status update");
		e1.setId("d4b65585-24b7-4c26-8af3-fea22938018f");

		listMain.add(e1);

		Entry e2 = new Entry();
		e2.setAuthor(a1);
		e2.setTitle("testing status updates");
		e2.setContent("testing status updates");
		e2.setId("9437f700-9f82-4a1a-ac61-5c5766dfb156");
		listMain.add(e2);

		Entry e3 = new Entry();
		e3.setAuthor(a1);
		e3.setTitle("testing ST");
		e3.setContent("testing ST");
		e3.setId("83afac83-d567-4c45-8935-7fe689005ba6");
		e3.setNumberOfLikes(2);
		e3.setRecommendations(recList);
		listMain.add(e3);

		return listMain;
	}
}
