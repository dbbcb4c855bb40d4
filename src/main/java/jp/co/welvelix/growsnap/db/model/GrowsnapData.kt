package jp.co.welvelix.growsnap.db.model

import java.util.ArrayList
import java.util.Date

/**
 * Common fields of a growsnap entry. Only the ids, type, weather, reaction, saveFlg and the
 * photo and tag lists are never null, so callers must handle absent values for the rest.
 */
interface GrowsnapData {
    var age: String?
    var ageMonth: String?
    var message: String?
    var photos: ArrayList<GrowsnapListPhotoData>
    var tags: ArrayList<GrowsnapListTagData>
    var audio: String?
    var movie: String?
    var movieThumbnail: String?
    var audioFile: String?
    var movieFile: String?
    var movieThumbnail_file: String?
    var saveFlg: Int
    var gsThumbnail: String?
    var gsThumbnailFile: String?
    var type: Int
    var name: String?
    var title: String?
    var place: String?
    var weather: String
    var reaction: Int
    var designCategoriesId: Int?
    var maskChangeFlg: Int?
    var accountListId: Int
    var eventDate: Date?
    var updateDate: Date?
    var registerDate: Date?
    var tagSearch: String?
    var accountGrowsnapId: Int
    var endDate: Date?
}
