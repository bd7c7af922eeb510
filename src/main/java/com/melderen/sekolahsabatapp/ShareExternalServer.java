package com.melderen.sekolahsabatapp;

/**
 * Held by Fragment5; it has no work of its own yet.
 */
public class ShareExternalServer {
}
