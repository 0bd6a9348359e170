/*
 * Callback that a login row uses to ask for deletion or for a login.
 */
package de.evdatra.pcountmobile.view;

import de.evdatra.pcountmobile.model.Login;

public interface ILogin {

	public void delete(Login loginitem);

    void login(String carpark, String username, String password);
}
