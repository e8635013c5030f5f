package com.fensalia.fairtrade.client.union;

/** A wrapped body line with its ink colour and whether it starts a new note. */
record Line(String text, int rgb, boolean first) {}
