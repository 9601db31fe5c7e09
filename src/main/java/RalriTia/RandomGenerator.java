package RalriTia;

import java.util.Arrays;

// A class for generating random numbers using the ISAAC algorithm.
class RandomGenerator {

	// An array to hold the result of the last generation step
	private int[] randResults = new int[16];

	// An array used for persistant state across calls to generation method.
	private int[] randMem = new int[16];
	
	// Accumulates the randomness of the generated randResults
	private int randA;
	
	// Accumulates the randomness of the generated randResults
	private int randB;

	// Incremented by one after each round of generation
	private int randC;

	// The index of the next unused random number in the array
	private int remaining;

	// Construct the random generator with the given seed as its initial state
	RandomGenerator(int seed) {
		// The seed is copied into all 16 result words, which seed(true) mixes into the state;
		// equal seeds give equal sequences.
		Arrays.fill(randResults, seed);
		seed(true);
	}
	
	// Generate 16 more random numbers and store them in the array.
	final void regenerate() {
		// randC is incremented before it is added, so every round differs even if randMem repeats.
		randB += ++randC;

		for (int i = 0; i < 16; ++i) {
			int m = randMem[i];
			switch (i & 3) {
			case 0:
				randA ^= randA << 13;
				break;
			case 1:
				randA ^= randA >>> 6;
				break;
			case 2:
				randA ^= randA << 2;
				break;
			case 3:
				randA ^= randA >>> 16;
				break;
			default:
				break;
			}
			randA += randMem[0xF & (i + 8)];
			// (m & 0x3C) >> 2 takes bits 2 to 5 of m as an index from 0 to 15. The next line takes
			// bits 6 to 9 of the new word.
			randMem[i] = randMem[(m & 0x3C) >> 2] + randA + randB;
			randB = randMem[(randMem[i] >> 4 & 0x3C) >> 2] + m;
			randResults[i] = randB;
		}
	}

	// Seeds the random generator. The accumulators start at the golden ratio and are scrambled.
	// randMem is then filled by further scrambling, adding the seed kept in randResults if
	// userProvided is true. If userProvided is true, a second pass over randMem follows.
	final void seed(boolean userProvided) {
		// The golden ratio
		int a = 0x9e3779b9;
		int b = 0x9e3779b9;
		int c = 0x9e3779b9;
		int d = 0x9e3779b9;
		int e = 0x9e3779b9;
		int f = 0x9e3779b9;
		int g = 0x9e3779b9;
		int h = 0x9e3779b9;
		int i;

		for (i = 0; i < 4; ++i) {
			// The first 4 rounds of scrambling are for mixing
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
		}

		// Two blocks of 8 words fill the 16-word randMem.
		for (i = 0; i < 16; i += 8) { // fill in randMem
			if (userProvided) {
				// Use the user supplied seed
				a += randResults[i];
				b += randResults[i + 1];
				c += randResults[i + 2];
				d += randResults[i + 3];
				e += randResults[i + 4];
				f += randResults[i + 5];
				g += randResults[i + 6];
				h += randResults[i + 7];
			}

			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;

			randMem[i] = a;
			randMem[i + 1] = b;
			randMem[i + 2] = c;
			randMem[i + 3] = d;
			randMem[i + 4] = e;
			randMem[i + 5] = f;
			randMem[i + 6] = g;
			randMem[i + 7] = h;
		}

		if (userProvided) {
			for (i = 0; i < 16; i += 8) {
				// Second pass so that all of the seed affects all of randMem
				a += randMem[i];
				b += randMem[i + 1];
				c += randMem[i + 2];
				d += randMem[i + 3];
				e += randMem[i + 4];
				f += randMem[i + 5];
				g += randMem[i + 6];
				h += randMem[i + 7];

				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;

				randMem[i] = a;
				randMem[i + 1] = b;
				randMem[i + 2] = c;
				randMem[i + 3] = d;
				randMem[i + 4] = e;
				randMem[i + 5] = f;
				randMem[i + 6] = g;
				randMem[i + 7] = h;
			}
		}

		regenerate(); // start generating the random bits
		// The fresh block is handed out by nextInt as randResults[15] down to randResults[0]
		// before the next regeneration.
		remaining = 16;
	}

	// Obtain the next random integer. Buffer is regenerated if it is empty.
	final int nextInt() {
		/*
		 * Release bit buffer if currently exhausted
		 */
		if (remaining-- == 0) {
			regenerate();
			remaining = 15;
		}

		// remaining is decremented before indexing, so a new block again starts at index 15.
		return randResults[remaining];
	}

	// Compute a [0, range] random double value
	double nextDouble(double range) {
		// Get the unsigned 32-bit random integer from the generator, and divide by 2^32 - 1.
		return (nextInt() & 0xffffffffL) / 4294967295.0 * range;
	}
}
