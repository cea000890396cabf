// Stand-in for the Google Play billing client, which can't be had here. It knows of no purchase:
// Play ownership stays empty, so every premium package stays unpaid.
package org.tornevio.map.ui.downloads

class BillingInfoProvider
