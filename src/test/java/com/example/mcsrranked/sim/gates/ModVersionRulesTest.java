/*
 * Checks ModVersionUtil.isOlderThan against the mod's own version from getCurrentVersion. Versions
 * one patch or minor step above it count as newer, as does the same version with an extra
 * component. The same version, its pre-release or build-tagged forms, a lower version and
 * unreadable text do not.
 */
package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.update.ModVersionUtil;

import org.junit.jupiter.api.Test;

/** When an offered version locks the menu: only a version newer than the mod's own (fabric.mod.json) does. */
class ModVersionRulesTest {
    @Test
    void onlyANewerVersionCounts() {
        String current = ModVersionUtil.getCurrentVersion();
        // Splitting on dots, plus and minus signs turns a current version such as 1.0.0 into parts
        // 1, 0, 0, so nextPatch is 1.0.1 and nextMinor is 1.1.0; this needs at least three parts,
        // with the first three numeric.
        String[] c = current.split("[.+-]");
        String nextPatch = c[0] + "." + c[1] + "." + (Integer.parseInt(c[2]) + 1);
        String nextMinor = c[0] + "." + (Integer.parseInt(c[1]) + 1) + ".0";

        assertTrue(ModVersionUtil.isOlderThan(nextPatch));
        assertTrue(ModVersionUtil.isOlderThan("v" + nextMinor), "a leading v is dropped");
        assertTrue(ModVersionUtil.isOlderThan(current + ".1"), "an extra component is newer");
        assertTrue(ModVersionUtil.isOlderThan(nextPatch + "-beta.1"), "a pre-release of a newer version");

        assertFalse(ModVersionUtil.isOlderThan(current));
        assertFalse(ModVersionUtil.isOlderThan(current + "-rc.1"), "a pre-release of this version is older");
        assertFalse(ModVersionUtil.isOlderThan(current + "+build.9"), "build metadata does not count");
        assertFalse(ModVersionUtil.isOlderThan("0.0.1"));
        assertFalse(ModVersionUtil.isOlderThan("latest"), "an unreadable version locks nothing");
        // Blank text is treated like an unreadable version and locks nothing.
        assertFalse(ModVersionUtil.isOlderThan(" "));
    }
}
