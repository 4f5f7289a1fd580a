package unnamed

/** The environment a CMS page is asked for in, under the name the product list gives it. */
typealias CmsEnvironment = Environment
