package RalriTia;

//
// A layer that draws its data points as symbols only. XYChart.addScatterLayer sets the line
// width to 0, so LineLayer draws no joining lines, and turns the hot spots along the lines off.
//
public class ScatterLayer extends LineLayer
{
    /**
     * The constructor is package-private, so code outside the package gets a scatter layer from
     * XYChart.addScatterLayer.
     */
    ScatterLayer()
    {
    }
}
