/*
 * Contract for screens that can recompute their previous and next navigation buttons.
 */
package org.cyrelio;

public interface UpdateData {
	
	public void refreshButtonNav();

}
