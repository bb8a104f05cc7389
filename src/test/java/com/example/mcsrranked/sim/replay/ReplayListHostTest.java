/*
 * Drives the My replays list in a host session over two recorded replays, 501 and 502. It checks
 * that both are listed and that Watch replay stays inactive with nothing selected. The list is
 * then filtered by typing, and the selected replay is renamed through its edit screen: a/b leaves
 * the files unchanged, Best run renames the file. Last, the filter is cleared, both rows are
 * selected and deleted after confirmation, which leaves the folder empty.
 */
package com.example.mcsrranked.sim.replay;

import static com.example.mcsrranked.sim.host.HostSession.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** "My replays" lists recorded matches; search, select, rename (an invalid name refused) and multi-delete. */
class ReplayListHostTest {
    @Test
    @Timeout(180)
    void listSearchRenameAndDelete(@TempDir Path gameDir) throws Exception {
        // The parent of the moved file is the game dir's replay folder, the folder names()
        // compares against.
        Path folder = ReplayFixtures.recordInto(gameDir, 501, "Runner", 40).getParent();
        ReplayFixtures.recordInto(gameDir, 502, "Runner", 40);
        try (HostSession host = new HostSession(gameDir)) {
            String list = ReplayHost.openMyReplays(host);
            assertTrue(list.contains("ReplayListScreen \"My replays\""), list + host.log());
            list = host.screenWith("\n  501\n");
            assertTrue(text(list).contains("  502\n") && text(list).contains("  501\n") && text(list).contains(" - Casual\n"), list + host.log());
            assertTrue(list.contains("\"Watch replay\" at 217,188 150x20 inactive"), list);

            // Typing filters the list, so only the 501 row remains.
            host.command("type 501");
            list = host.command("screen");
            assertTrue(text(list).contains("  501\n") && !text(list).contains("  502\n"), list);
            host.command("click 0");
            host.command("click Edit");
            // Widget 0 on the edit screen takes the name; three backspaces erase 501 before the
            // new name is typed.
            host.command("click 0");
            for (int i = 0; i < 3; i++) {
                host.command("key backspace");
            }
            host.command("type a/b");
            host.command("click Change replay name");
            // The invalid name a/b is refused, so both files keep their names.
            assertEquals(Set.of("501.rrf", "502.rrf"), names(folder));
            host.command("click 0"); // the click on the button took the focus
            for (int i = 0; i < 3; i++) {
                host.command("key backspace");
            }
            host.command("type Best run");
            host.command("click Change replay name");
            assertEquals(Set.of("Best run.rrf", "502.rrf"), names(folder));

            // Back on the list, the search text 501 is still entered; three backspaces clear it so
            // both rows show again.
            host.command("click Cancel");
            for (int i = 0; i < 3; i++) {
                host.command("key backspace");
            }
            list = host.command("screen");
            assertTrue(text(list).contains("  Best run\n") && text(list).contains("  502\n"), list);
            host.command("click 0");
            // ctrl+1 adds row 1 to the selection; with two rows selected, Edit turns inactive
            // while Delete stays active.
            host.command("click ctrl+1");
            list = host.command("screen");
            assertTrue(list.contains("\"Edit\" at 59,212 72x20 inactive") && !list.contains("\"Delete\" at 137,212 72x20 inactive"), list);
            host.command("click Delete");
            assertTrue(host.command("screen").contains("ReplayDeleteConfirmScreen \"Delete 2 replays?\""), host.log());
            host.command("click Yes");
            list = host.command("screen");
            assertTrue(list.contains("ReplayListScreen") && !text(list).contains("  502\n"), list);
            assertEquals(Set.of(), names(folder));
        }
    }

    /**
     * Collects the file names in the folder, closing the directory stream that Files.list opens.
     */
    private static Set<String> names(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }
}
