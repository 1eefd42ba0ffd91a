/*
 * Common-side entry point that only logs one startup message; the MOD_ID string also serves as the
 * name of the static logger.
 */
package elnetra;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvpProfiler implements ModInitializer {
	public static final String MOD_ID = "pvp-profiler-4erxbbty";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing PvP Profiler (client-only, no items)!");
		// No common-side registrations needed
	}
}
