package helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs shell commands of the device; tells whether "su" gives root.
 */
public class ShellCommand {
	private static Boolean canSU;

	/**
	 * Runs "su -c id" and looks for uid 0 in what it prints; without a working su the device is
	 * not rooted. The answer is kept, and asked again when forceCheck is set.
	 */
	public boolean canSU(boolean forceCheck) {
		if (canSU == null || forceCheck) {
			boolean root = false;
			try {
				Process p = Runtime.getRuntime().exec(new String[] { "su", "-c", "id" });
				BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = buf.readLine()) != null)
					root |= line.contains("uid=0");
				buf.close();
				root &= p.waitFor() == 0;
			} catch (Exception e) {
				root = false;
			}
			canSU = root;
		}
		return canSU;
	}
}
