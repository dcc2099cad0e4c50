package app.browser2;

import android.app.PendingIntent;
import android.os.Build;
import android.os.SystemClock;

public class PendingIntentFlags {
		private static int requestCodeCounter;

		public static int withImmutableFlag(int baseFlags) {
				// From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
				// added there. Older versions keep the flags unchanged.
				return Build.VERSION.SDK_INT >= 31 ? baseFlags | PendingIntent.FLAG_IMMUTABLE : baseFlags;
		}

		public static int nextRequestCode() {
				if (requestCodeCounter == 0) {
						// The counter is seeded from uptime on first use and then incremented. The
						// int cast keeps only the low 32 bits.
						requestCodeCounter = (int) SystemClock.elapsedRealtime();
				} else {
						requestCodeCounter++;
				}
				return requestCodeCounter;
		}
}
