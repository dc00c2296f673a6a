/* Stand-in for the SIP engine's native library libpjsua2.so. MyApp loads "pjsua2" in a static block;
 * the stand-in engine itself is Java (stubs/java/org/pjsip/pjsua2), so this library holds nothing. */
