package com.jalsara.health.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The README's start: runs the app under Robolectric as its Android host. The first argument
 * names the mode; the class {@code <Mode>Start} in this package runs it with the other arguments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        List<String> args = Files.readAllLines(Paths.get("target/start-args.txt"), StandardCharsets.UTF_8);
        String mode = args.get(0);
        String cls = Start.class.getPackage().getName() + "."
                + Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + "Start";
        Class.forName(cls).getMethod("run", List.class).invoke(null, args.subList(1, args.size()));
    }
}
