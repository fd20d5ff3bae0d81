// Stand-in for libsuperuser's Shell: opens a real su process (sh when su cannot start) and ends it.
package eu.chainfire.libsuperuser;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class Shell {

    public static class Builder {

        private String command = "sh";
        private Handler handler;

        public Builder useSU() {
            command = "su";
            return this;
        }

        /** The handler the real library posts its callbacks to; this stand-in runs no commands. */
        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Interactive open() {
            return new Interactive(command);
        }
    }

    public static class Interactive {

        private Process process;

        Interactive(String command) {
            try {
                process = new ProcessBuilder(command).start();
            } catch (IOException e) {
                try {
                    // When su cannot start, this quietly falls back to sh, where the library would
                    // report the shell as not running.
                    process = new ProcessBuilder("sh").start();
                } catch (IOException ignored) {
                }
            }
        }

        /** Asks the shell to exit and ends it if it does not within a second. */
        public void close() {
            if (process == null) {
                return;
            }
            try {
                OutputStream in = process.getOutputStream();
                in.write("exit\n".getBytes());
                in.close();
                if (!process.waitFor(1, TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } catch (IOException | InterruptedException e) {
                process.destroy();
            }
        }
    }
}
