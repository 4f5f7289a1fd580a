package unnamed

/** OrderGroupDetailData under another name. */
typealias OrderGroupDetail = OrderGroupDetailData
