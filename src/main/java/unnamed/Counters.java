package unnamed;

/**
 * Two per-level tallies, cleared when a level starts loading.
 */
final class Counters
{
	static int count;
	static int total;
}
