/*
 * Package-private callback that is handed an artist id.
 */
package nl.telrerel.vuurwerk.fragments.program;

interface OnArtistInfoClickListener {

	public void layerThreeId(int artistId);

}
