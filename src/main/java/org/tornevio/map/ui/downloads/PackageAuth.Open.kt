package org.tornevio.map.ui.downloads

/** Open backend: no purchase token. */
data object Open : PackageAuth()
