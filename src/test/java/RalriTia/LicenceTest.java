package RalriTia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The licence check stays in force: no code is accepted.
public class LicenceTest
{
    @Test
    public void licenceCodeIsRefusedAndTheLibraryStaysUnlicensed()
    {
        // Any code is refused. The message must say "not valid" in some letter case, and the
        // library stays unlicensed.
        String message = Chart.setLicenseCode("ABCD-1234-EFGH-5678");
        assertTrue(message, message.toLowerCase().contains("not valid"));
        assertFalse(Chart.isLicensed());
    }
}
