/*
 * Callback that EULADisplay runs after the user accepts and the acceptance is stored.
 */
package norroNor.EULA;

public interface FinalizeEULA
{
	void onAcceptEULA();
}
