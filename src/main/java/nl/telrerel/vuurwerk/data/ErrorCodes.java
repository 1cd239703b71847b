/*
 * RESULTOK, RESULTPARTOK, WRONGUSERINPUT, AUTHREQUIRED, AUTHINVALIDTOKEN and
 * METHOD_NOT_IMPLEMENTED equal standard HTTP statuses; REGISTER_OK, REGISTER_NO_OK and
 * NETWORKERROR are local values below that range.
 */
package nl.telrerel.vuurwerk.data;

public final class ErrorCodes
{
	/*-----Error Codes------*/
	public final static int RESULTOK = 200;
	public final static int REGISTER_OK = 0;
	public final static int REGISTER_NO_OK = 1;
	public final static int RESULTPARTOK = 206;
	public final static int WRONGUSERINPUT = 400;
	public final static int AUTHREQUIRED = 401;
	public final static int AUTHINVALIDTOKEN = 403;
	public final static int NETWORKERROR = 99;
    public final static int METHOD_NOT_IMPLEMENTED = 405;
}
