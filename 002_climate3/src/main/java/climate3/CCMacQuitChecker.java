package climate3;

/** Asked by CCMacQuitListener's quit handler whether a quit request goes ahead.
 */
interface CCMacQuitChecker {
	boolean shouldQuit();
}
