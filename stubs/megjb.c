/* Stand-in for the carrier's native library megjb that UnipayApplication.loadCmgcSo loads:
 * it holds nothing, so that System.loadLibrary("megjb") has a library to load. */
