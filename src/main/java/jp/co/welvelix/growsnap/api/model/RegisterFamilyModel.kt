/*
 * Family member payload whose property names are the snake_case keys themselves, with no
 * annotations.
 */
package jp.co.welvelix.growsnap.api.model

class RegisterFamilyModel: BaseModel()  {
    var account_list_id: Int = -1
    var family_list_id: Int = -1
    var relationship: Int = 0
    var birthday: String = ""
    var last_name: String = ""
    var first_name: String = ""
    var name: String =  ""
}
