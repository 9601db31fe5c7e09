package RalriTia;

class NiceTickGenerator extends TickGenerator
{
	static final double step2 = MathOps.log10(2);
	static final double step5 = MathOps.log10(5);

	double stepValue(double tick, double step)
	{
		// 1.6E308 and 1.5E308 are marker step values for log scales, not real step sizes.
		if (step == 1.6E308)
		{
			// Log scale with ticks at 1, 2 and 5 of each decade.
			double integralPart = Math.floor(tick);
			double fractionPart = tick - integralPart;
			
			// The 1E-4 margin keeps a tick already at log10(2) or log10(5) from mapping to itself.
			if (fractionPart < step2 - 1E-4)
				return step2 + integralPart;
			else if (fractionPart < step5 - 1E-4)
				return step5 + integralPart;
			else 
				return Math.ceil(tick);
		}
		else if (step == 1.5E308)
		{
			//
			// Log scale with ticks at each integer multiple within a decade.
			//
			
			double integralPart = Math.floor(tick);
			double fractionPart = tick - integralPart;
			
			// Example: a tick at log10(3) rounds back to 3, so the next tick is log10(4).
			int f = (int)(Math.round(Math.pow(10, fractionPart))) + 1;
			if (f < 10)
				return MathOps.log10(f) + integralPart;
			else 
				return Math.ceil(tick);
		}
		
		// Normal tick interval
		return tick + step;
	}

	double nextTick(double lowerLimit, double upperLimit, double tick, double step)
	{
		if ((step != 1.6E308) && (step != 1.5E308))
		{
			// Moves the tick back by whole steps to the first grid position at or below
			// lowerLimit.
			double newZero = tick - Math.ceil((tick - lowerLimit) / step) * step;
			return newZero;
		}

		// Log-scale steps start at an integer position
		return Math.floor(lowerLimit);
	}
}
