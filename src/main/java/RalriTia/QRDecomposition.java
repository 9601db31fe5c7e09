package RalriTia;

//
// QR Decomposition of a 2D array.
//

class QRDecomposition
{
   private double[][] qrData; // Array for internal storage of decomposition.
   private int rows; // Row and column dimensions.
   private int cols;
   private double[] diagonal;

   /**
    * The array is factored in place, so the caller's data is overwritten. At least one row is
    * required. Below the diagonal it holds the Householder vectors, and above the diagonal it
    * holds R.
    */
   QRDecomposition(double[][] x)
   {
      //
      // Initialize.
      //

      qrData = x;
      rows = x.length;
      cols = x[0].length;
      diagonal = new double[cols];

      //
      // Main loop.
      //
      for (int k = 0; k < cols; k++)
      {
         //
         // Compute 2-norm of k-th column without under/overflow.
         //
         double nrm = 0;
         double s;

         // Scaling by the largest entry avoids overflow. For example, for the column (3e200,
         // 4e200) the scaled entries are 0.75 and 1, so s = 5e200 without ever squaring 4e200.
         for (int i = k; i < rows; i++)
            nrm = Math.max(nrm, Math.abs(qrData[i][k]));

         s = 0;
         if (nrm > 0)
         {
            for (int i = k; i < rows; i++)
            {
               double t = qrData[i][k] / nrm;
               s += t * t;
            }
            s = nrm * Math.sqrt(s);
         }

         if (s != 0.0)
         {
            //
            // Form k-th Householder vector.
            //

            double t;

            // s takes the sign of the pivot, so adding 1 at the next step cannot cancel. The pivot
            // then lies between 1 and 2, and the division at 609 is safe.
            if (qrData[k][k] < 0)
               s = -s;
            for (int i = k; i < rows; i++)
            {
               qrData[i][k] = qrData[i][k] / s;
            }
            qrData[k][k] += 1;

            //
            // Apply transformation to remaining columns.
            //

            for (int j = k + 1; j < cols; j++)
            {
               t = 0;
               for (int i = k; i < rows; i++)
               {
                  t += qrData[i][k] * qrData[i][j];
               }
               t = -t / qrData[k][k];
               for (int i = k; i < rows; i++)
               {
                  qrData[i][j] += t * qrData[i][k];
               }
            }
         }
         // R's diagonal is stored separately because qrData[k][k] now holds the first element of
         // the Householder vector.
         diagonal[k] = -s;
      }
   }

   //
   // Return the upper triangular factor
   //
   double[][] computeR()
   {
      double[][] r = new double[cols][];
      for (int i = 0; i < cols; i++)
      {
         double[] ri = r[i] = new double[cols];
         for (int j = 0; j < cols; j++)
         {
            if (i < j)
               ri[j] = qrData[i][j];
            else if (i == j)
               ri[j] = diagonal[i];
            else
               ri[j] = 0;
         }
      }
      return r;
   }

   //
   // Least squares solution of A*X = B. B is a vector and is overwritten.
   //
   double[] solve(double[] y)
   {
      //
      // Compute Y = transpose(Q)*B
      //

      for (int k = 0; k < cols; k++)
      {
         double s = 0.0;
         for (int i = k; i < rows; i++)
            s += qrData[i][k] * y[i];
         s = -s / qrData[k][k];
         for (int i = k; i < rows; i++)
            y[i] += s * qrData[i][k];
      }

      //
      // Solve R*X = Y;
      //

      for (int k = cols - 1; k >= 0; k--)
      {
         y[k] /= diagonal[k];
         for (int i = 0; i < k; i++)
            y[i] -= y[k] * qrData[i][k];
      }

      double[] x = new double[cols];
      for (int i = 0; i < cols; i++)
         x[i] = y[i];

      return x;
   }
}
