/*
 * Holds one saved login entry: a car park value, a user name, a password and the logo file name
 * that the list row shows. Equality and hash code use only the car park, user name and password,
 * so two entries that differ only in their logo are equal and hash alike.
 */
package de.evdatra.pcountmobile.model;

public class Login {

    private String mCarpark;

    private String mUsername;

    private String mPassword;

    /**
     * Logo file name that LoginItemView appends after its size prefix when it builds the image
     * path; it is left out of equals and hashCode.
     */
    private String mCarparkLogo;

    public Login(String mCarpark, String mUsername, String mPassword, String mCarparkLogo) {
        this.mCarpark = mCarpark;
        this.mUsername = mUsername;
        this.mPassword = mPassword;
        this.mCarparkLogo = mCarparkLogo;
    }

    public String getmCarparkLogo() {
        return mCarparkLogo;
    }

    public void setmCarparkLogo(String mCarparkLogo) {
        this.mCarparkLogo = mCarparkLogo;
    }

    public String getmCarpark() {
        return mCarpark;
    }

    public void setmCarpark(String mCarpark) {
        this.mCarpark = mCarpark;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Login login = (Login) o;

        if (mCarpark != null ? !mCarpark.equals(login.mCarpark) : login.mCarpark != null)
            return false;
        if (mUsername != null ? !mUsername.equals(login.mUsername) : login.mUsername != null)
            return false;
        // Negated form of the null-safe test used for the other two fields: it is true only when
        // the passwords match or both are null.
        return !(mPassword != null ? !mPassword.equals(login.mPassword) : login.mPassword != null);

    }

    @Override
    public int hashCode() {
        int result = mCarpark != null ? mCarpark.hashCode() : 0;
        result = 31 * result + (mUsername != null ? mUsername.hashCode() : 0);
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Login{" +
                "mCarpark='" + mCarpark + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                '}';
    }
}
