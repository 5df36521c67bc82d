package com.oracle.pic.rqs.publishing.backfill;

/**
 * Fake resource class for demonstration purposes only - replace with your own resources
 */
class Foobar {
}
