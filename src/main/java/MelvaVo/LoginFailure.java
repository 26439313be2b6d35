/*
 * Holds the title and message of a login error; LoginFlow reads both through the static getters
 * and shows them on its status view.
 */
package MelvaVo;

public final class LoginFailure
{
    private String title;
    private String message;

    public LoginFailure(String t, String m)
    {
        title = t;
        message = m;
    }

    public static String getTitle(LoginFailure error)
    {
        return error.title;
    }

    public static String getMessage(LoginFailure error)
    {
        return error.message;
    }
}
